package unnamed

import android.content.Context
import androidx.work.ExistingWorkPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Keeps the weather screen's forecast fresh. */
object WidgetDataHelper {
    /**
     * With the weather on, queues a weather fetch when no forecast is stored or the stored one is as old as the
     * widget's limit (90 minutes); KEEP leaves a fetch already queued alone.
     */
    @JvmStatic
    fun fetchIfStale(context: Context, scope: CoroutineScope) {
        scope.launch {
            val prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE)
            if (!prefs.getBoolean("weather_switch", false)) return@launch
            val state = WidgetTask.STORE.loadWeather(context)
            if (state == null || System.currentTimeMillis() - state.fetchedAt >= 5400000L) {
                PimiWidgetUtils.scheduleUpdate(context, RefreshMode.WEATHER_FETCH_THEN_REFRESH, ExistingWorkPolicy.KEEP)
            }
        }
    }
}
