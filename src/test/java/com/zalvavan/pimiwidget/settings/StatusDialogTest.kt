/*
 * Drives the status dialog of the widget settings screen. Each test may first store weather,
 * location and last-run status through WidgetTask.STORE. It then opens the configure activity for
 * widget 5, long-presses the build number row, and checks the dialog's message and what its
 * buttons start. setUp installs a WorkManager that queues work without running it, so scheduled
 * periodic work stays enqueued with a next schedule time the test can read. The dialog fills its
 * message after it shows, so longPressBuildNumber polls the message while idling the main looper.
 */
package com.zalvavan.pimiwidget.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.format.DateFormat
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroup
import androidx.test.core.app.ApplicationProvider
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import com.zalvavan.pimiwidget.TestSupport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.LocationData
import unnamed.PimiWidgetUtils
import unnamed.WeatherState
import unnamed.WidgetStatus
import unnamed.WidgetTask
import java.util.Date

/** The status dialog a long press on the build number opens. */
@RunWith(RobolectricTestRunner::class)
class StatusDialogTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        // Must run before anything schedules work or builds the activity, or the work would go to
        // an earlier WorkManager or to one that runs it.
        WidgetConfigureActivityTest.queueOnlyWorkManager(context)
    }

    /**
     * Runs the tasks posted to the main looper, such as the dialog's message update and fragment
     * transactions, before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Formats a timestamp with the context's time format, the form used for the "at" times in the
     * expected message.
     */
    private fun time(millis: Long) = DateFormat.getTimeFormat(context).format(Date(millis))

    /**
     * Writes a WeatherState whose fetch time is half a minute more than the given age. For
     * example, 30 gives 30.5 minutes ago, so a few seconds of test time do not change the whole
     * minutes shown, "30 minutes".
     */
    private fun storeWeatherFetchedMinutesAgo(minutes: Long) {
        // One empty list fills every list field of WeatherState; only the fetch time, the zone
        // name and the place are set.
        val e = emptyList<Nothing>()
        runBlocking {
            WidgetTask.STORE.saveWeather(context, WeatherState(e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e,
                    e, e, e, e, e, e, e, e, e, e, e, e, e, e, System.currentTimeMillis() - minutes * 60_000L - 30_000L, "GMT", "Lyon"))
        }
    }

    /** Long-presses the build number row and waits until the dialog shows the status. */
    private fun longPressBuildNumber(fragment: WidgetSettingsFragment): AlertDialog {
        val list = fragment.listView
        // Finds the row's position by its preference key, since the row may lie below the visible
        // part of the list.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition("field_build_number")
        list.scrollToPosition(position)
        // Lays out the scrolled list; otherwise findViewHolderForAdapterPosition can return null
        // for the row.
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Polls up to 100 times, 20 ms apart, for a non-empty message. If the message is still
        // empty, the dialog is returned anyway and the test's assertion reports it.
        for (i in 0 until 100) {
            if (message(dialog).isNotEmpty()) break
            Thread.sleep(20)
            idle()
        }
        return dialog
    }

    /**
     * Throws if the dialog has no message view, rather than comparing against an empty string.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Returns the activity, needed to read the intents it starts, paired with the settings
     * fragment, needed for the long press.
     */
    private fun settings() = WidgetConfigureActivityTest.configure(5).let {
        it to it.supportFragmentManager.findFragmentById(com.zalvavan.pimiwidget.R.id.widget_settings_fragment) as WidgetSettingsFragment
    }

    @Test
    fun longPressShowsWorkLastRunLocationAndAgeAndTheButtonsOpenTheMapAndTheForecast() {
        storeWeatherFetchedMinutesAgo(30)
        // The last run and the location both date from ten minutes ago.
        val ran = System.currentTimeMillis() - 600_000L
        val place = LocationData(ran, 45.76, 4.84, "Lyon", "FreshLocation")
        runBlocking {
            WidgetTask.STORE.saveLocation(context, place)
            WidgetTask.STORE.saveStatus(context, WidgetStatus().apply { status = "Success"; timestamp = ran })
        }
        PimiWidgetUtils.schedulePeriodic(context, 3_600_000L, ExistingPeriodicWorkPolicy.KEEP)
        // Reads the next schedule time WorkManager gave the periodic unique work, so the expected
        // "Enqueued at" line uses the same time the dialog shows.
        val next = TestSupport.uniqueWork(context, "periodic-update-jdoe-pimi-widget")[0].nextScheduleTimeMillis
        val (activity, fragment) = settings()

        var dialog = longPressBuildNumber(fragment)
        // Each section is a title line followed by its value, with a blank line between sections.
        assertEquals("\nBackground work\nEnqueued at ${time(next)}\n\nLast run\nSuccess at ${time(ran)}" +
                "\n\nLast location\nLyon\n\nAge of the weather data\n30 minutes", message(dialog))
        // The positive button opens a map view at the stored latitude and longitude with zoom 13,
        // then closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.openstreetmap.org?mlat=45.76&mlon=4.84#map=13/45.76/4.84", opened.dataString)
        assertFalse(dialog.isShowing)

        // The dialog closed after the first button, so it is opened again. The negative button
        // opens the forecast request built for the same place with iso8601 times.
        dialog = longPressBuildNumber(fragment)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        opened = shadowOf(activity).nextStartedActivity
        assertEquals(PimiWidgetUtils.buildForecastRequest(place, "iso8601").toString(), opened.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun dataAgeTurnsToHoursAt180MinutesAndToDaysAt48Hours() {
        val fragment = settings().second
        // 180 minutes is shown in hours and 2880 minutes, that is 48 hours, in days. The age is
        // the message's last line.
        storeWeatherFetchedMinutesAgo(180)
        assertEquals("3 hours", message(longPressBuildNumber(fragment)).substringAfterLast('\n'))
        storeWeatherFetchedMinutesAgo(2880)
        assertEquals("2 days", message(longPressBuildNumber(fragment)).substringAfterLast('\n'))
    }

    @Test
    fun withNothingStoredEachLineIsADashAndTheButtonsOnlyClose() {
        val (activity, fragment) = settings()
        val dialog = longPressBuildNumber(fragment)
        // With no stored weather, location, status or work, every value is "-".
        assertEquals("\nBackground work\n-\n\nLast run\n-\n\nLast location\n-\n\nAge of the weather data\n-", message(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs any posted task first, so the null shows that no activity is started even later.
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(dialog.isShowing)
    }
}
