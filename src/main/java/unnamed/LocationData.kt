package unnamed

import kotlinx.serialization.Serializable

/** A location fix with its place name; source is CachedLocation, FreshLocation, StoredLocation or FixedLocation. */
@Serializable
data class LocationData(
    val time: Long,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val source: String
)
