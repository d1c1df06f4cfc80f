package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zalvavan.pimiwidget.ui.LocationSearchActivity
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import java.util.Locale

/**
 * The location screen's actions: the place search on the forecast provider's geocoding server, and
 * the choice between the device location and a fixed place.
 */
class LocationPresenter(
    private val activity: LocationSearchActivity,
    private val showResults: (List<SavedLocation>) -> Unit
) {

    /** Searches places by [name], cancelling a search still running; a blank name shows no results. */
    fun search(name: String) {
        activity.searchJob?.cancel()
        val query = name.trim()
        if (query.isEmpty()) {
            showResults(emptyList())
            return
        }
        activity.binding.searchProgress.visibility = View.VISIBLE
        activity.searchJob = activity.lifecycleScope.launch {
            showResults(find(query))
        }
    }

    /** Asks the server for places named [name]; a failed request counts as no results. */
    private suspend fun find(name: String): List<SavedLocation> {
        val response = try {
            val answer = HttpClients.shared.get(System.getProperty("pimi.search.url", SEARCH_URL)) {
                parameter("name", name)
                parameter("count", COUNT)
                parameter("language", Locale.getDefault().language)
            }
            if (!answer.status.isSuccess()) {
                return emptyList()
            }
            StoreAccess.json.decodeFromString(GeocodingResponseSerializer.INSTANCE, answer.bodyAsText()) as GeocodingResponse
        } catch (e: IOException) {
            return emptyList()
        } catch (e: SerializationException) {
            return emptyList()
        } catch (e: UnresolvedAddressException) {
            // The engine's answer to a host it cannot resolve, as offline.
            return emptyList()
        }
        return response.results.map { place ->
            // The region and the country, each only when known and the region not named as the country.
            val subtitle = listOf(place.admin1, place.country).filter { it.isNotEmpty() }.distinct().joinToString(", ")
            SavedLocation(place.name, subtitle, place.latitude, place.longitude)
        }
    }

    /** Stores [result] as the fixed place and makes it the weather's location. */
    fun select(result: SavedLocation) {
        val context = activity.applicationContext
        activity.lifecycleScope.launch {
            // The place is stored before the source, so the fetch queued with the source reads it.
            WidgetTask.STORE.saveSavedLocation(context, result)
            activity.applyLocationSource(context, LocationSource.FIXED)
            activity.finish()
        }
    }

    /** Keeps the stored fixed place as the weather's location. */
    fun useFixed() = choose(LocationSource.FIXED)

    fun useDevice() = choose(LocationSource.DEVICE)

    private fun choose(source: LocationSource) {
        val context = activity.applicationContext
        activity.lifecycleScope.launch {
            activity.applyLocationSource(context, source)
            activity.finish()
        }
    }

    /** Empties the field; the text watcher's empty search then empties the results. */
    fun clear() {
        activity.binding.searchInput.text.clear()
    }

    /** Opens the search provider's page about its place search, which the footer credits. */
    fun openHelp() {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)))
    }

    companion object {
        const val SEARCH_URL = "https://geocoding-api.open-meteo.com/v1/search"
        const val HELP_URL = "https://open-meteo.com/en/docs/geocoding-api"
        const val COUNT = 10
    }
}
