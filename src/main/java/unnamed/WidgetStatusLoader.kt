/*
 * Collects the stored weather, location and last-status records and the WorkManager job state, and
 * turns each into display text with "-" used for anything missing. It passes these strings to the
 * fragment's buildDebugInfo and puts the result on the dialog's status holder. When a location is
 * stored, it also gives the dialog's positive and negative buttons listeners with indices 0 and 1.
 * All reads finish before the text is set and the buttons are wired.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.text.format.DateFormat
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment
import androidx.work.WorkInfo
import kotlinx.coroutines.CoroutineScope
import java.util.Date

class WidgetStatusLoader(
        private val appContext: Context,
        private val dialog: AlertDialogHolder,
        private val fragment: WidgetSettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = WidgetTask.STORE.loadWeather(appContext)
        // Age is in whole minutes, truncated. Under 180 it is shown as minutes, under 2880 as
        // hours, and otherwise as days. For example, 90 gives 90 minutes, 300 gives 5 hours and
        // 3000 gives 2 days (3000 / 60 = 50, then 50 / 24 = 2).
        val weatherAge = if (info != null)
            ((System.currentTimeMillis() - info.fetchedAt) / 1000 / 60).toInt().let {
                when {
                    it < 180 -> fragment.resources.getQuantityString(R.plurals.minutes, it, it)
                    it < 2880 -> (it / 60).let { v ->
                        fragment.resources.getQuantityString(R.plurals.hours, v, v)
                    }
                    else -> (it / 60 / 24).let { v ->
                        fragment.resources.getQuantityString(R.plurals.days, v, v)
                    }
                }
            }
        else
            "-"

        val location = WidgetTask.STORE.loadLocation(appContext)
        val locationName = location?.name ?: "-"

        val lastUpdate = WidgetTask.STORE.loadStatus(appContext)
        val lastUpdateText = if (lastUpdate != null)
            fragment.getString(R.string.config_debug_alert_status_time, lastUpdate.status,
                    DateFormat.getTimeFormat(appContext).format(Date(lastUpdate.timestamp)))
        else
            "-"

        // The first record's state name is capitalised, so ENQUEUED becomes "Enqueued". A null
        // list, an empty list or any exception gives "-".
        val workInfo = runCatching {
            WorkManagerHolder.instance(appContext.applicationContext).dataSource.records.get()
                    ?.firstOrNull()
                    ?.state
                    ?.name
                    ?.lowercase()
                    ?.replaceFirstChar { it.uppercase() }
        }.getOrNull() ?: "-"

        // This is a second query that looks for the first ENQUEUED record. If it is found, the
        // state text is joined with its next run time. Otherwise workInfo is shown alone.
        val workStateAndTime = runCatching {
            WorkManagerHolder.instance(appContext.applicationContext).dataSource.records.get()
                    ?.firstOrNull { it.state == WorkInfo.State.ENQUEUED }
                    ?.nextScheduleTimeMillis
        }.getOrNull()?.let {
            fragment.getString(R.string.config_debug_alert_status_time, workInfo,
                    DateFormat.getTimeFormat(appContext).format(Date(it)))
        } ?: workInfo

        val statusText = fragment.buildDebugInfo(workStateAndTime, lastUpdateText, locationName, weatherAge)
        dialog.status.apply {
            text = statusText
            // The text is set on the holder and also on its view when the view is not null.
            view?.text = statusText
        }

        // With no stored location, the buttons keep whatever listeners they already had.
        if (location != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    ButtonClickListener(0, fragment, dialog, location))

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                    ButtonClickListener(1, fragment, dialog, location))
        }
    }
}
