package unnamed

import kotlinx.serialization.Serializable

/** The fixed place chosen on the location screen. */
@Serializable
data class SavedLocation(
    val title: String,
    val subtitle: String,
    val latitude: Double,
    val longitude: Double
)
