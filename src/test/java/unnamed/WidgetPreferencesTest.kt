/*
 * Robolectric tests that read widget settings from shared preferences, draw a WeatherState into
 * the classic layout through applyWidgetViews, inflate the RemoteViews into real views, and then
 * check texts, icons, visibility and the UpdateResult that drawing returned. settings must run
 * before draw, because each draw calls buildWidgetState, which reads the context's preferences.
 * Preference toggles made partway through a test stay in effect for that test's later draws. The
 * state helper builds a minimal snapshot with one overcast minutely sample a minute old, one
 * hourly warning, and daily lists sized to the times passed in.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.zalvavan.pimiwidget.R
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The weather area of the widget: its branches as applyWidgetViews draws them. */
@RunWith(RobolectricTestRunner::class)
class WidgetPreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Opened under the name PreferenceNames gives for this context; settings and the later toggles
     * are written here before a draw reads them.
     */
    private val prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE)
    /**
     * Taken when the test instance is built, so restoreZone can put back the zone that drawAt
     * replaces.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Taken once, so every age in state, such as 91 minutes, is measured from this instant and not
     * from the moment of drawing.
     */
    private val now = System.currentTimeMillis()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Only the first aux argument is used, and it defaults to the place and condition line; other
     * keys, such as daily_forecast, keep whatever a test set earlier.
     */
    private fun settings(vararg aux: String) {
        // The automatic text colour asks the wallpaper, which this SDK's shadow cannot load.
        prefs.edit().putString("text_color_list", "color_light").putString("temp_list", "temp_unit_celsius")
            .putBoolean("weather_switch", true)
            .putString("aux_view_list", aux.firstOrNull() ?: "aux_view_place_condition").apply()
    }

    /**
     * The UpdateResult of the last draw; it stays null until the first draw.
     */
    private var result: UpdateResult? = null

    private fun draw(state: WeatherState?): View {
        // A fresh RemoteViews for each call, so no view setting carries over from a previous draw.
        val views = RemoteViews(context.packageName, R.layout.widget_classic)
        result = WidgetPreferences.applyWidgetViews(context, views, WidgetPreferences.buildWidgetState(context), state)
        return views.apply(context, null)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Reads, through the Robolectric shadow, the resource id the weather icon's drawable was
     * created from.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.widget_weather_icon)!!.drawable).createdFromResId

    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /**
     * A temperature of 21.4 must show as "21°C"; the daily lists repeat RAIN, 12 and 4 once per
     * day, which yields "4°/12° · Rain".
     */
    private fun state(fetchedAt: Long = now, warning: WarningLevel = WarningLevel.NO_WARNING, dailyTimes: List<Long> = emptyList()) =
        WeatherState(
            minutelyWeatherCodes = listOf(WeatherCondition.OVERCAST), minutelyTemperatures = listOf(21.4),
            minutelyApparentTemperatures = emptyList(), minutelyUvIndex = emptyList(), minutelyUvIndexClearSky = emptyList(),
            minutelyWindDirections = emptyList(), minutelyWindSpeeds = emptyList(), minutelyWindGusts = emptyList(),
            minutelyDewPoints = emptyList(), minutelyRelativeHumidity = emptyList(), minutelyTimes = listOf(now - 60_000L),
            minutelyIsDay = listOf(true), hourlyConditions = emptyList(), hourlyTemperatures = emptyList(),
            hourlyPrecipitationProbability = emptyList(), hourlyRain = emptyList(), hourlyShowers = emptyList(),
            hourlySnowfall = emptyList(), hourlyRelativeHumidity = emptyList(), hourlyUvIndex = emptyList(),
            hourlyIsDay = emptyList(), warnings = listOf(warning), hourlyTimes = listOf(now - 60_000L),
            dailyConditions = dailyTimes.map { WeatherCondition.RAIN }, dailyMaxTemps = dailyTimes.map { 12.0 },
            dailyMinTemps = dailyTimes.map { 4.0 }, dailyPrecipitationProbability = emptyList(), dailyRainSum = emptyList(),
            dailyShowersSum = emptyList(), dailySnowfallSum = emptyList(), dailyRelativeHumidity = emptyList(),
            dailyUvIndexMax = emptyList(), dailySunrise = emptyList(), dailySunset = emptyList(), dailyTimes = dailyTimes,
            fetchedAt = fetchedAt, timezone = "GMT", placeName = "Oslo"
        )

    @Test
    fun noDataAsksForAFetchAndRedrawFreshDataShowsWarningsStaleDataAsksForAFetch() {
        settings()
        var view = draw(null)
        // With no state, the result asks for data and a refresh, and the sync icon is visible.
        assertEquals(UpdateResult.NEEDS_DATA_AND_REFRESH, result)
        assertEquals(true, view.shown(R.id.widget_sync_icon))

        // A warning takes the aux line; its severity picks the icon.
        view = draw(state(warning = WarningLevel.HEAVY_RAIN))
        assertEquals(UpdateResult.NO_ACTION_NEEDED, result)
        assertEquals(false, view.shown(R.id.widget_sync_icon))
        assertEquals("21°C", view.text(R.id.widget_temp_text))
        assertEquals("Heavy rain warning", view.text(R.id.widget_aux_text))
        assertEquals(true, view.shown(R.id.widget_warn_svr_icon))
        // EXTREME_HEAT shows a different icon from HEAVY_RAIN.
        assertEquals(true, draw(state(warning = WarningLevel.EXTREME_HEAT)).shown(R.id.widget_warn_xtr_icon))
        assertEquals(R.drawable.ic_wx_cloudy_light, view.icon())
        prefs.edit().putString("icon_style_list", "icon_style_flat_sketch").apply()
        // The flat sketch style swaps in a separate set of drawables, and it stays active for the
        // rest of the test.
        assertEquals(R.drawable.ic_wx_sketch_cloudy_light, draw(state()).icon())
        // The warnings are hourly: twenty minutes on, the hour's warning still shows.
        view = draw(state(warning = WarningLevel.HEAVY_RAIN).copy(minutelyTimes = listOf(now - 20 * 60_000L, now - 5 * 60_000L),
            minutelyWeatherCodes = List(2) { WeatherCondition.OVERCAST }, minutelyTemperatures = List(2) { 21.4 },
            minutelyIsDay = List(2) { true }))
        // The minutely samples are 20 and 5 minutes old, while the one hourly time is a minute
        // old.
        assertEquals("Heavy rain warning", view.text(R.id.widget_aux_text))
        prefs.edit().putBoolean("weather_warnings", false).apply()
        assertEquals(false, draw(state(warning = WarningLevel.HEAVY_RAIN)).shown(R.id.widget_warn_svr_icon))

        // Data older than 90 minutes is still drawn, and a fetch is asked for.
        view = draw(state(fetchedAt = now - 91 * 60_000L))
        // 91 minutes is past the 90-minute limit, yet the temperature is still drawn.
        assertEquals(UpdateResult.NEEDS_DATA, result)
        assertEquals(true, view.shown(R.id.widget_temp_text))
        // The one-minute margin under 90 covers the time that passes between capturing now and
        // drawing.
        draw(state(fetchedAt = now - 89 * 60_000L))
        assertEquals(UpdateResult.NO_ACTION_NEEDED, result)
    }

    @Test
    fun outlookShowsTodayInTheMorningTomorrowInTheEveningElseTheAuxLine() {
        settings()
        // The zone is chosen so that the local time is the hour asked for.
        fun drawAt(hour: Int): String {
            val utcHour = Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC).hour
            // Maps the difference into -11..+12 hours. With 10:00 UTC and hour 21, floorMod(22,
            // 24) - 11 gives +11, so local time is 21:00. Only the hour is set, and the minutes
            // follow UTC.
            val offset = Math.floorMod(hour - utcHour + 11, 24) - 11
            val local = ZoneOffset.ofHours(offset)
            TimeZone.setDefault(TimeZone.getTimeZone(local))
            val today = Instant.ofEpochMilli(now).atOffset(local).toLocalDate()
            // Local midnight of today and of tomorrow, giving two daily entries.
            val days = (0L..1L).map { today.plusDays(it).atStartOfDay(local).toInstant().toEpochMilli() }
            return draw(state(dailyTimes = days)).text(R.id.widget_aux_text)
        }
        assertEquals("Today 4°/12° · Rain", drawAt(7))
        assertEquals("Tomorrow 4°/12° · Rain", drawAt(21))
        assertEquals("Oslo · Overcast", drawAt(14))
        prefs.edit().putBoolean("daily_forecast", false).apply()
        // With the daily forecast off, even the morning shows the aux line.
        assertEquals("Oslo · Overcast", drawAt(7))
        settings("aux_view_update_time")
        assertEquals(true, drawAt(14).startsWith("Updated "))
    }
}
