package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** The place search's answer, read by GeocodingResponseSerializer: the places whose name matches. */
class GeocodingResponse {
    @JvmField
    var results: List<GeocodingResult> = emptyList()

    companion object {
        // The serializer of each property, made on first use, as the serialization plugin lays them out.
        @JvmField
        val serializers: Array<Lazy<KSerializer<*>>> =
            arrayOf(lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(GeocodingResult.serializer()) })
    }
}

/** One place of the search's answer; the server leaves out the region or country it does not know. */
@Serializable
data class GeocodingResult(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val country: String = "",
    val admin1: String = ""
)
