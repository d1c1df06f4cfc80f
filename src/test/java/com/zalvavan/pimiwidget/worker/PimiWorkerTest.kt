/*
 * Robolectric tests run PimiWorker through WorkManager against a local forecast server from
 * TestSupport, then check the stored status, weather, location and birthdays. Each test queues
 * work the way the program does, through PimiWidgetUtils.scheduleUpdate with REPLACE. It then
 * waits with TestSupport.awaitWork or polls the stored status. setUp turns weather and birthdays
 * on, sets Celsius and a manual text colour, reports an internet connection and enables the fused
 * provider; tearDown stops the server.
 */
package com.zalvavan.pimiwidget.worker

import android.appwidget.AppWidgetManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sun.net.httpserver.HttpServer
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.TestSupport
import com.zalvavan.pimiwidget.widget.PimiWidget
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.PimiWidgetUtils
import unnamed.PreferenceNames
import unnamed.RefreshMode
import unnamed.SavedLocation
import unnamed.WidgetTask

/** PimiWorker as WorkManager runs it, with the forecast, the location and the birthdays. */
@RunWith(RobolectricTestRunner::class)
class PimiWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE)
    /**
     * Its shadow enables providers and delivers simulated fixes.
     */
    private val locationManager = context.getSystemService(LocationManager::class.java)!!
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server.
     */
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        TestSupport.initWorkManager(context)
        server = TestSupport.startForecastServer()
        // The automatic text colour asks the wallpaper, which this SDK's shadow cannot load.
        prefs.edit().putString("text_color_list", "color_light").putString("temp_list", "temp_unit_celsius")
            .putBoolean("weather_switch", true).putBoolean("birthday_switch", true).apply()
        internet(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.FUSED_PROVIDER, true)
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Replaces the active network's capabilities: with on they hold the internet capability, and
     * with off they are an empty set.
     */
    private fun internet(on: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Queues the action as the program does and returns its unique work's id. */
    private fun schedule(mode: RefreshMode, name: String): UUID {
        // REPLACE drops any pending request under the same name, so the first entry listed
        // afterwards is the one just queued.
        PimiWidgetUtils.scheduleUpdate(context, mode, ExistingWorkPolicy.REPLACE)
        return TestSupport.uniqueWork(context, name)[0].id
    }

    /**
     * Returns null when no status record has been stored yet.
     */
    private fun status() = runBlocking { WidgetTask.STORE.loadStatus(context) }?.status

    private fun weather() = runBlocking { WidgetTask.STORE.loadWeather(context) }

    /**
     * Polls up to 3000 times with 10 ms sleeps, about 30 s in all. Each round idles the main
     * looper so posted work can run, and it throws if the condition never holds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(3000) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        throw AssertionError("waited in vain")
    }

    @Test
    fun updateRedrawsFetchesForTheDeviceLocationFindsTodaysBirthdaysAndStoresTheStatus() {
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(PimiWidget::class.java, R.layout.widget_classic)
        val today = LocalDate.now()
        // Ann's "--MM-DD" entry matches today without a year, Bob's full date is tomorrow, and
        // Cy's is today thirty years ago. Only Ann and Cy are expected, in that order.
        TestSupport.birthdayContacts().addAll(listOf("Ann|--%02d-%02d".format(today.monthValue, today.dayOfMonth),
            "Bob|${today.plusDays(1)}", "Cy|${today.minusYears(30)}"))
        // A fused fix stamped with the current wall and elapsed-realtime clocks, at 59.91 north
        // and 10.75 west.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.FUSED_PROVIDER).apply {
            latitude = 59.91
            longitude = -10.75
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })

        // REFRESH_THEN_FETCH queues under the one-time update name, and awaitWork blocks until
        // that request ends.
        val work = TestSupport.awaitWork(context, schedule(RefreshMode.REFRESH_THEN_FETCH, "one-time-update-jdoe-pimi-widget"))

        assertEquals(WorkInfo.State.SUCCEEDED, work.state)
        assertEquals("Data update complete", status())
        val weather = weather()!!
        // No Geocoder answers here, so the place is named by its coordinates.
        assertEquals("59.91°N, 10.75°W", weather.placeName)
        // These counts are what the TestSupport server's reply is expected to yield.
        assertEquals(8, weather.dailyTimes.size)
        assertEquals(24, weather.warnings.size)
        // The device fix is kept with the source "CachedLocation".
        assertEquals("CachedLocation", runBlocking { WidgetTask.STORE.loadLocation(context) }!!.source)
        assertEquals(listOf("Ann", "Cy"), WidgetTask.loadStoredBirthdays(context)!!.names)
        val view = widgets.getViewFor(id)
        val temperature = view.findViewById<TextView>(R.id.widget_temp_text)!!
        assertEquals(View.VISIBLE, temperature.visibility)
        assertTrue(temperature.text.endsWith("°C"))
        assertEquals("Ann", view.findViewById<TextView>(R.id.widget_birthday_text)!!.text.toString())
    }

    @Test
    fun aFixedPlaceIsFetchedWithoutTheDeviceLocation() {
        // With a fixed source and a saved place, the fetch uses the saved name, and the assertion
        // below expects no device location to be stored.
        prefs.edit().putString("location_source_list", "location_fixed").apply()
        runBlocking { WidgetTask.STORE.saveSavedLocation(context, SavedLocation("Oslo", "Oslo, Norway", 59.91, 10.75)) }
        val work = TestSupport.awaitWork(context, schedule(RefreshMode.WEATHER_FETCH_THEN_REFRESH, "weather-update-jdoe-pimi-widget"))
        assertEquals(WorkInfo.State.SUCCEEDED, work.state)
        assertEquals("Oslo", weather()!!.placeName)
        assertNull(runBlocking { WidgetTask.STORE.loadLocation(context) })
    }

    @Test
    fun withoutInternetNothingIsFetched() {
        // Without the internet capability the run still succeeds, records "Network unavailable"
        // and stores no weather.
        internet(false)
        val work = TestSupport.awaitWork(context, schedule(RefreshMode.WEATHER_FETCH_THEN_REFRESH, "weather-update-jdoe-pimi-widget"))
        assertEquals(WorkInfo.State.SUCCEEDED, work.state)
        assertEquals("Network unavailable", status())
        assertNull(weather())
    }

    @Test
    fun anUnknownActionFailsAndACancelledRunStoresItsCancellation() {
        // An action name that is not a RefreshMode; the run fails and the status holds the
        // exception's simple class name.
        val unknown = OneTimeWorkRequest.Builder(PimiWorker::class.java)
            .setInputData(workDataOf("key_update_action" to "SOMETHING_ELSE")).build()
        WorkManager.getInstance(context).enqueue(unknown)
        assertEquals(WorkInfo.State.FAILED, TestSupport.awaitWork(context, unknown.id).state)
        assertEquals("IllegalArgumentException", status())

        // No location fix comes, so the run waits for one until it is cancelled.
        val id = schedule(RefreshMode.WEATHER_FETCH_THEN_REFRESH, "weather-update-jdoe-pimi-widget")
        // Waiting for "Running" ensures the run has started before it is cancelled.
        waitUntil { status() == "Running" }
        WorkManager.getInstance(context).cancelWorkById(id)
        assertEquals(WorkInfo.State.CANCELLED, TestSupport.awaitWork(context, id).state)
        // The status can lag the work state, so it is polled and not read at once.
        waitUntil { status() != "Running" }
        assertEquals("JobCancellationException", status())
    }
}
