package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.AlarmClock
import android.text.format.DateFormat
import android.widget.RemoteViews
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.widget.PimiWidget
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** Draws every widget instance with the layout, colours, weather and tap targets of its settings. */
object WidgetUpdater {
    /** Loads the settings and, when the weather is on, the stored weather, then draws. */
    @JvmStatic
    fun updateAllWidgets(context: Context) {
        val state = WidgetPreferences.buildWidgetState(context)
        val weather = if (state.weatherEnabled) runBlocking { WidgetTask.STORE.loadWeather(context) } else null
        updateWidgets(context, state, weather)
    }

    /**
     * Draws every instance and returns what the last one's weather area asks for; with no
     * instance placed, NO_ACTION_NEEDED.
     */
    @JvmStatic
    fun updateWidgets(context: Context, state: WidgetSettings, weather: WeatherState?): UpdateResult {
        val manager = AppWidgetManager.getInstance(context)
        var refreshNeed = UpdateResult.NO_ACTION_NEEDED
        for (widgetId in manager.getAppWidgetIds(ComponentName(context, PimiWidget::class.java))) {
            val views = RemoteViews(context.packageName, layoutOf(state.widgetLayout))
            val datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(R.string.widget_date_format))
            views.setCharSequence(R.id.widget_date_text, "setFormat12Hour", datePattern)
            views.setCharSequence(R.id.widget_date_text, "setFormat24Hour", datePattern)
            ThemeApplier.applyTheme(context, views, state)
            refreshNeed = WidgetPreferences.applyWidgetViews(context, views, state, weather) ?: refreshNeed
            setTapTargets(context, views, widgetId, state)
            manager.updateAppWidget(widgetId, views)
        }
        return refreshNeed
    }

    @JvmStatic
    fun layoutOf(layout: WidgetLayout): Int = when (layout) {
        WidgetLayout.CLASSIC -> R.layout.widget_classic
        WidgetLayout.CLASSIC_SHADOW -> R.layout.widget_classic_shadow
        WidgetLayout.MODERN -> R.layout.widget_modern
        WidgetLayout.MODERN_SHADOW -> R.layout.widget_modern_shadow
        WidgetLayout.SOLID -> R.layout.widget_solid
    }

    // Every PendingIntent uses the widget id as its request code, so each instance gets its own.
    private fun setTapTargets(context: Context, views: RemoteViews, widgetId: Int, state: WidgetSettings) {
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // No calendar app found leaves the date without a click action.
        val calendarIntent = state.calendarPackage?.let {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR).setPackage(it)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        views.setOnClickPendingIntent(R.id.widget_date_text,
            calendarIntent?.let { PendingIntent.getActivity(context, widgetId, it, flags) })

        // PIMI opens the in-app weather screen; another app is opened by its launch intent, and
        // an uninstalled one leaves the weather without a click action.
        val weatherIntent = if (state.weatherApp == WeatherApp.PIMI)
            Intent().setClassName(context, "com.zalvavan.pimiwidget.ui.WeatherActivity")
        else context.packageManager.getLaunchIntentForPackage(state.weatherApp.packageName)
        val weatherPendingIntent = weatherIntent?.let { PendingIntent.getActivity(context, widgetId, it, flags) }
        views.setOnClickPendingIntent(R.id.widget_weather_icon, weatherPendingIntent)
        views.setOnClickPendingIntent(R.id.widget_temp_text, weatherPendingIntent)

        val alarmIntent = Intent(AlarmClock.ACTION_SHOW_ALARMS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        views.setOnClickPendingIntent(R.id.widget_alarm, PendingIntent.getActivity(context, widgetId, alarmIntent, flags))

        val birthdayIntent = Intent(context, PimiWidget::class.java)
            .setAction("com.widgetmaker.pimiwidget.action.BIRTHDAY_DISMISS")
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        views.setOnClickPendingIntent(R.id.widget_birthday, PendingIntent.getBroadcast(context, widgetId, birthdayIntent, flags))
    }
}
