/*
 * Tests the forecast fetch against an in-process HTTP server whose replies are built from each
 * request's query. For every series the request names, the server lists each requested variable
 * with the value a test row sets, or 0. A test therefore controls the data by assigning hourly
 * before calling fetch. One test maps rows to warning levels in order, and the other feeds an
 * unmappable weather code and expects nothing stored.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.zalvavan.pimiwidget.exception.WeatherMappingException
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The forecast fetch's rules: the hourly warnings' thresholds, and a code it cannot map. */
@RunWith(RobolectricTestRunner::class)
class PimiWidgetUtilsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A fixed place, "Vienna", passed straight to the fetch.
     */
    private val place = LocationData(0L, 48.2, 16.4, "Vienna", "FixedLocation")

    // Each hourly row sets some variables; every other requested value is 0. The minutely and
    // daily series get one row of zeros.
    private var hourly = listOf<Map<String, Double>>()
    /**
     * Port 0 lets the system choose a free port; the URL built with it goes into the property the
     * tests point the fetch at.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/forecast") { exchange ->
            val query = exchange.requestURI.rawQuery.split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            // Builds one series: a time array with one entry per row, 3600 s apart from
            // 1_700_000_000, so row 2 gives 1_700_007_200. Each comma-separated variable that the
            // request lists for this series then gets an array of values. getValue throws if the
            // request lacks the series.
            fun series(name: String, rows: List<Map<String, Double>>) = "\"$name\":{\"time\":[" +
                rows.indices.joinToString(",") { "${1_700_000_000 + it * 3600}" } + "]," +
                query.getValue(name).split(",").joinToString(",") { v -> "\"$v\":[" + rows.joinToString(",") { "${it[v] ?: 0.0}" } + "]" } + "}"
            // minutely_15 and daily each get a single row of zeros.
            val body = ("{\"timezone\":\"GMT\"," + series("minutely_15", listOf(emptyMap())) + "," + series("hourly", hourly) +
                "," + series("daily", listOf(emptyMap())) + "}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
        System.setProperty("pimi.forecast.url", "http://127.0.0.1:${address.port}/v1/forecast")
    }

    @After
    fun stop() = server.stop(0)

    private fun fetch() = runBlocking { PimiWidgetUtils.FORECAST_FETCHER.fetchProviderData(context, place) }

    private fun row(vararg values: Pair<String, Double>) = mapOf(*values)

    @Test
    fun theFirstWarningWhoseThresholdIsReachedWins() {
        // Thunderstorm code at 90 % probability, shared by the first four cases.
        val storm = arrayOf("weather_code" to 95.0, "precipitation_probability" to 90.0)
        // Rows paired with their expected levels. The boundary pairs show that 70 % rain
        // probability warns and 69 % does not, and that gusts of 105 warn while 104.9 do not.
        // Clear-sky UV 11 under 51 % cloud also warns, while 8 under 71 % does not.
        val cases = listOf(
            row(*storm, "wind_gusts_10m" to 140.0, "cape" to 2500.0) to WarningLevel.SEVERE_THUNDERSTORM,
            row(*storm, "wind_gusts_10m" to 150.0, "cape" to 1000.0) to WarningLevel.EXTREME_WIND,
            row(*storm, "rain" to 20.0, "showers" to 20.0, "cape" to 1500.0) to WarningLevel.EXTREME_RAIN,
            row(*storm, "wind_gusts_10m" to 105.0, "cape" to 1500.0) to WarningLevel.THUNDERSTORM,
            row("rain" to 25.0, "precipitation_probability" to 70.0) to WarningLevel.HEAVY_RAIN,
            row("rain" to 25.0, "precipitation_probability" to 69.0) to WarningLevel.NO_WARNING,
            row("wind_gusts_10m" to 105.0) to WarningLevel.STRONG_WIND,
            row("wind_gusts_10m" to 104.9) to WarningLevel.NO_WARNING,
            row("apparent_temperature" to 43.0) to WarningLevel.EXTREME_HEAT,
            row("apparent_temperature" to 38.0) to WarningLevel.HEAT,
            row("uv_index" to 11.0) to WarningLevel.EXTREME_UV,
            row("uv_index_clear_sky" to 11.0, "cloud_cover" to 51.0) to WarningLevel.HIGH_UV,
            row("uv_index_clear_sky" to 8.0, "cloud_cover" to 71.0) to WarningLevel.NO_WARNING
        )
        hourly = cases.map { it.first }
        // One warning per hourly row, in row order.
        assertEquals(cases.map { it.second }, fetch().warnings)
        assertEquals("Vienna", runBlocking { WidgetTask.STORE.loadWeather(context) }!!.placeName)
    }

    @Test
    fun aCodeThatMapsToNoConditionFailsTheFetchAndNothingIsKept() {
        // Code 4 is expected to map to no condition.
        hourly = listOf(row("weather_code" to 4.0))
        assertTrue(runCatching { fetch() }.exceptionOrNull() is WeatherMappingException)
        assertEquals(null, runBlocking { WidgetTask.STORE.loadWeather(context) })
    }
}
