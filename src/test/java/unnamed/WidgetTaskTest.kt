package unnamed

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.zalvavan.pimiwidget.TestSupport
import com.zalvavan.pimiwidget.exception.LocationUnavailableException
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The worker's rules: where the location comes from and the birthdays' daily cache. */
@RunWith(RobolectricTestRunner::class)
class WidgetTaskTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(LocationManager::class.java)!!

    /** Runs [block] off the main thread while the main looper, where the fixes arrive, runs and the clock moves on by [step]. */
    private fun <T> onWorker(step: Duration, block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { runCatching { block() } }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(5)
        }
        return runBlocking { result.await() }.getOrThrow()
    }

    /** A fix [ageMillis] old by the wall clock; the shadow hands it to a current-location request only while it is new by the system clock. */
    private fun fix(ageMillis: Long, new: Boolean = true) = Location(LocationManager.FUSED_PROVIDER).apply {
        latitude = -33.8688
        longitude = 151.2093
        time = System.currentTimeMillis() - ageMillis
        elapsedRealtimeNanos = if (new) SystemClock.elapsedRealtimeNanos() else 0L
    }

    private fun locate(fallback: Boolean, step: Duration = Duration.ZERO) =
        onWorker(step) { WidgetTask.LOCATION_FINDER.getLocation(context, fallback) }

    @Test
    fun aRecentFixIsUsedAnOlderOneIsRenewedAndTheStoredOneServesWhenLocationIsOff() {
        shadowOf(manager).setProviderEnabled(LocationManager.FUSED_PROVIDER, true)
        shadowOf(manager).simulateLocation(fix(59 * 60_000L))
        val cached = locate(false)
        assertEquals("CachedLocation", cached.source)
        assertEquals("33.87°S, 151.21°E", cached.name)

        // Over an hour old: a fresh fix is asked for, and it is saved.
        shadowOf(manager).simulateLocation(fix(61 * 60_000L))
        assertEquals("FreshLocation", locate(false).source)
        assertEquals("FreshLocation", runBlocking { WidgetTask.STORE.loadLocation(context) }!!.source)

        // No new fix and location off: the saved fix, only when the fallback is on.
        shadowOf(manager).setLocationEnabled(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        shadowOf(manager).simulateLocation(fix(61 * 60_000L, new = false))
        assertEquals("StoredLocation", locate(true, Duration.ofSeconds(31)).source)
        assertTrue(runCatching { locate(false, Duration.ofSeconds(31)) }.exceptionOrNull() is LocationUnavailableException)
    }

    @Test
    fun withLocationOnAndNoFixWithinHalfAMinuteTheSavedFixIsNotUsed() {
        shadowOf(manager).setProviderEnabled(LocationManager.FUSED_PROVIDER, true)
        runBlocking { WidgetTask.STORE.saveLocation(context, LocationData(0L, 1.0, 2.0, "Kept", "FreshLocation")) }
        assertTrue(runCatching { locate(true, Duration.ofSeconds(31)) }.exceptionOrNull() is LocationUnavailableException)
    }

    @Test
    fun birthdaysAreLookedUpOncePerDay() {
        val today = LocalDate.now()
        val contacts = TestSupport.birthdayContacts()
        contacts.add("Ann|--%02d-%02d".format(today.monthValue, today.dayOfMonth))
        assertEquals(listOf("Ann"), runBlocking { WidgetTask.BIRTHDAY_FINDER.findBirthdays(context) }.names)
        contacts.add("Bob|${today.minusYears(40)}")
        assertEquals(listOf("Ann"), runBlocking { WidgetTask.BIRTHDAY_FINDER.findBirthdays(context) }.names)
        // A list kept from another day is looked up again.
        runBlocking { WidgetTask.STORE.saveBirthdays(context, Birthdays(listOf("Ann"), today.monthValue % 12 + 1, 1)) }
        assertEquals(listOf("Ann", "Bob"), runBlocking { WidgetTask.BIRTHDAY_FINDER.findBirthdays(context) }.names)
    }
}
