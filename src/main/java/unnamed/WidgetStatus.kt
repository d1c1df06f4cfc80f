package unnamed

import kotlinx.serialization.Serializable

/** The status of the last worker run and when it was stored. */
@Serializable
class WidgetStatus {
    var status: String = ""
    var timestamp: Long = 0L
}
