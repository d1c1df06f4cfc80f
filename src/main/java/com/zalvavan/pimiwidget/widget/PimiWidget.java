package com.zalvavan.pimiwidget.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.zalvavan.pimiwidget.R;

import java.time.LocalDate;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import unnamed.WeatherState;
import unnamed.WidgetUpdater;
import unnamed.WidgetSettings;
import unnamed.PreferenceNames;
import unnamed.ThemeApplier;
import unnamed.CoroutineLauncher;
import unnamed.RefreshMode;
import unnamed.DispatcherSet;
import unnamed.Errors;
import unnamed.PimiWidgetUtils;
import unnamed.UpdateWidgetAction;
import unnamed.WidgetPreferences;
import unnamed.WidgetLayout;
import unnamed.WidgetStyle;
import unnamed.WidgetOption;
import unnamed.WidgetLogger;

/**
 * The main AppWidgetProvider.
 *
 * ──────────────────────────────────────────────────────────────────────────────
 * LIFECYCLE
 * ──────────────────────────────────────────────────────────────────────────────
 *
 *  onEnabled          → PimiWidgetUtils.schedulePeriodic()
 *  onUpdate           → WidgetUpdater.updateAllWidgets() (refreshes every instance)
 *  onDisabled         → Cancel the periodic work + clear SharedPrefs
 *  onDeleted          → Clear the configured flag of the deleted instances
 *  onReceive          → BOOT / BIRTHDAY_DISMISS / PACKAGE_REPLACED /
 *                        ALARM_CHANGED / LOCALE_CHANGED
 *
 * ──────────────────────────────────────────────────────────────────────────────
 * BROADCAST ACTIONS
 * ──────────────────────────────────────────────────────────────────────────────
 *
 *  BIRTHDAY_DISMISS:
 *    hash = day of month * 10 + number of taps.
 *    Another day → count = 1.
 *    Same day → count + 1 (max 9).
 * */

public final class PimiWidget extends AppWidgetProvider {

    /**
     * Removes only the "widget_configured_<id>" flag of each deleted instance; keys without an id
     * suffix stay for the remaining instances. An empty id array changes nothing.
     */
    @Override
    public final void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int id : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("widget_configured_" + id);
            edit.apply();
        }
    }

    // ==================== LIFECYCLE ====================

    /**
     * Cancels the periodic work and clears the whole prefs cache.
     */
    @Override
    public final void onDisabled(final Context context) {
        // Runs when the last instance is removed. It cancels the unique periodic work by name on
        // the WorkManager serial executor, then wipes this widget's preferences.
        Context appCtx = context.getApplicationContext();
        WorkManager workManager = WorkManager.getInstance(appCtx);
        workManager.cancelUniqueWork("periodic-update-jdoe-pimi-widget");

        // Clears only the widget preferences file. "app_preferences" is a separate file, so
        // version_code and birthday_dismiss_hash survive this.
        SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();

        // apply() updates the in-memory preferences at once, so this action already sees the
        // cleared values.
        CoroutineLauncher.launchBlocking(new UpdateWidgetAction(context, null, (byte) 0));
    }

    /**
     * Called when the FIRST widget is added.
     */
    @Override
    public final void onEnabled(final Context context) {
        // Only the first instance triggers this. Instances added later rely on the schedule made
        // here.
        super.onEnabled(context);
        // Schedules the periodic update.
        PimiWidgetUtils.schedulePeriodic(context, 0L, ExistingPeriodicWorkPolicy.KEEP);
    }

    // ==================== BROADCASTS ====================

    /**
     * Handles system broadcasts and widget actions.
     *
     * Handled actions:
     *   - NEXT_ALARM_CLOCK_CHANGED → partial update of the widgets
     *   - LOCALE_CHANGED           → refresh of the widgets
     *   - BOOT_COMPLETED           → delayed scheduling of the work
     *   - MY_PACKAGE_REPLACED      → settings migration + scheduling of the work
     *   - BIRTHDAY_DISMISS         → hides the birthday icon
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The superclass turns the standard widget broadcasts into onUpdate, onDeleted, onEnabled
        // and onDisabled before the custom actions below are checked.
        super.onReceive(context, intent);
        WidgetLogger.debug();

        int index = 0;
        // A null action or one not listed below does nothing further.
        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                    // Waits 30000 ms (30 s) after boot, and CANCEL_AND_REENQUEUE replaces any
                    // periodic work that already exists.
                    PimiWidgetUtils.schedulePeriodic(context, 30000L, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE);
                    return;
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    // A missing version_code reads as Long.MAX_VALUE, so a fresh install skips
                    // every migration. The steps are cumulative and run in order: a stored 21 runs
                    // the <22, <23 and <26 blocks, and a later block may overwrite an earlier one.
                    long versionCode = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                            .getLong("version_code", Long.MAX_VALUE);
                    if (versionCode < 22L) {
                        SharedPreferences prefs1 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = prefs1.edit();
                        edit1.putString("temp_list", "temp_unit_auto");
                        edit1.apply();

                        SharedPreferences prefs2 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit2 = prefs2.edit();
                        edit2.putString("text_color_list", "color_auto");
                        edit2.apply();

                        SharedPreferences prefs3 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit3 = prefs3.edit();
                        edit3.putString("icon_color_list", "color_auto");
                        edit3.apply();

                        SharedPreferences prefs4 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit4 = prefs4.edit();
                        edit4.putString("widget_style_list", "widget_style_classic");
                        edit4.apply();

                        WidgetPreferences.saveAuxView(context, WidgetOption.NOTHING);

                        SharedPreferences prefs5 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit5 = prefs5.edit();
                        edit5.putBoolean("location_fallback", true);
                        edit5.apply();
                    }
                    if (versionCode < 23L) {
                        // Only the SOLID style gets PLACE_CONDITION; every other style gets
                        // NOTHING.
                        if (WidgetPreferences.getWidgetStyle(context) != WidgetStyle.SOLID) {
                            WidgetPreferences.saveAuxView(context, WidgetOption.NOTHING);
                        } else {
                            WidgetPreferences.saveAuxView(context, WidgetOption.PLACE_CONDITION);
                        }
                    }
                    // Sets the configured flag for the existing widgets.
                    if (versionCode < 26L) {
                        // Instances created before this version have no configured flag, so every
                        // id that exists now is marked true.
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                        ComponentName componentName = new ComponentName(context, PimiWidget.class);
                        int[] ids = widgetManager.getAppWidgetIds(componentName);
                        for (int widgetId : ids) {
                            SharedPreferences prefs6 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit6 = prefs6.edit();
                            edit6.putBoolean("widget_configured_" + widgetId, true);
                            edit6.apply();
                        }
                        SharedPreferences prefs7 = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit7 = prefs7.edit();
                        edit7.putString("aux_view_list", "aux_view_auto");
                        edit7.apply();
                    }
                    // Written on every package replacement after the steps above. Any new
                    // migration step must raise this value, or it will never run again.
                    SharedPreferences prefs8 = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit8 = prefs8.edit();
                    edit8.putLong("version_code", 26L);
                    edit8.apply();

                    // The weather refresh replaces any pending work of the same name, and the
                    // periodic schedule is kept or updated rather than cancelled.
                    PimiWidgetUtils.scheduleUpdate(context, RefreshMode.WEATHER_FETCH_THEN_REFRESH, ExistingWorkPolicy.REPLACE);

                    PimiWidgetUtils.schedulePeriodic(context, 0L, ExistingPeriodicWorkPolicy.UPDATE);
                    return;
                case AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED:
                    // Partial update of the widgets after the next alarm changes.
                    WidgetSettings data = WidgetPreferences.buildWidgetState(context);
                    // All instances share one WidgetSettings built above. With zero ids the loop does
                    // not run.
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    ComponentName name = new ComponentName(context, PimiWidget.class);
                    int[] appWidgetIds = manager.getAppWidgetIds(name);
                    int length = appWidgetIds.length;
                    while (index < length) {
                        int widgetId = appWidgetIds[index];
                        String packageName = context.getPackageName();
                        WidgetLayout widgetLayout = data.widgetLayout;
                        // The layout follows the WidgetLayout ordinal: 0 classic, 1 classic_shadow,
                        // 2 modern, 3 modern_shadow, 4 solid. Reordering the enum changes this
                        // mapping. Any other ordinal goes to Errors.noWhenBranch.
                        int ordinal = widgetLayout.ordinal();
                        int layout;
                        if (ordinal == 0) {
                            layout = R.layout.widget_classic;
                        } else if (ordinal == 1) {
                            layout = R.layout.widget_classic_shadow;
                        } else if (ordinal == 2) {
                            layout = R.layout.widget_modern;
                        } else if (ordinal == 3) {
                            layout = R.layout.widget_modern_shadow;
                        } else if (ordinal == 4) {
                            layout = R.layout.widget_solid;
                        } else {
                            Errors.noWhenBranch();
                            return;
                        }
                        RemoteViews views = new RemoteViews(packageName, layout);
                        ThemeApplier.applyTheme(context, views, data);
                        // A partial update merges these views into the current ones instead of
                        // replacing the whole widget.
                        manager.partiallyUpdateAppWidget(widgetId, views);
                        index++;
                    }
                    return;
                case Intent.ACTION_LOCALE_CHANGED:
                    WidgetUpdater.updateAllWidgets(context);
                    return;
                case "com.widgetmaker.pimiwidget.action.BIRTHDAY_DISMISS":
                    // The hash is day * 10 + count, with count in 1..9, so the count never carries
                    // into the day digits. Example: a stored 153 means day 15, count 3. A tap on
                    // the 15th stores 154, a tap on the 16th stores 161. Only the day of month is
                    // kept; the worker's first birthday load of a new day removes the count. A
                    // missing key reads as 0, day 0 never matches, and the count starts at 1.
                    int dayOfMonth = LocalDate.now().getDayOfMonth();
                    int storedHash = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                            .getInt("birthday_dismiss_hash", 0);
                    int dayOfLastClick = storedHash / 10;
                    int count = storedHash % 10;
                    if (dayOfMonth == dayOfLastClick) {
                        count += 1;
                        if (count <= 9) {
                            dayOfMonth = dayOfLastClick;
                        } else {
                            dayOfMonth = dayOfLastClick;
                            count = 9;
                        }
                    } else {
                        count = 1;
                    }
                    int newHash = (dayOfMonth * 10) + count;
                    SharedPreferences prefs9 = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit9 = prefs9.edit();
                    edit9.putInt("birthday_dismiss_hash", newHash);
                    edit9.apply();

                    WidgetSettings state = WidgetPreferences.buildWidgetState(context);

                    // The weather data is loaded synchronously only when the state's flag is set.
                    WeatherState weather = state.weatherEnabled ? (WeatherState)
                            CoroutineLauncher.runBlockingOn(DispatcherSet.background,
                                    new UpdateWidgetAction(context, null, (byte) 2))
                            : null;
                    WidgetUpdater.updateWidgets(context, state, weather);
                    return;
            }
        }
    }

    // ==================== UPDATE ====================

    /**
     * Called by Android when the widgets are updated.
     */
    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // The given ids and manager are not used; every instance is refreshed.
        WidgetUpdater.updateAllWidgets(context);
    }
}
