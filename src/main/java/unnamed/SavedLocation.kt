package unnamed

import kotlinx.serialization.Serializable

/** A place found by the place search: what its result row shows, and what choosing it stores as the fixed place. */
@Serializable
data class SavedLocation(
    val title: String,
    val subtitle: String,
    val latitude: Double,
    val longitude: Double
)
