/*
 * Robolectric tests drive PimiWidget through its receiver callbacks, then check the drawn widget,
 * the stored preferences and the scheduled work. Each test creates a widget instance with the
 * shadow AppWidgetManager and either sends it an intent or calls a lifecycle method. It then reads
 * the view the shadow holds for that id, or the unique work that TestSupport lists. setUp sets a
 * manual text colour before every test, and PartialUpdates is installed only where partial updates
 * must reach that view. Birthdays are written through WidgetTask.STORE inside runBlocking, so they
 * are stored before the next broadcast.
 */
package com.zalvavan.pimiwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;

import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import unnamed.Birthdays;
import unnamed.PreferenceNames;
import unnamed.WidgetTask;

@RunWith(RobolectricTestRunner.class)
public class PimiWidgetTest {
    private Context context;
    private ShadowAppWidgetManager widgets;
    /**
     * Widget settings, stored under the name that PreferenceNames gives: style, switches, text
     * colour and the per-instance configured flags.
     */
    private SharedPreferences prefs;
    /**
     * A second store, where these tests keep the stored version code and the birthday dismiss
     * value.
     */
    private SharedPreferences appPrefs;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // WorkManager is prepared before any callback runs, because onEnabled, boot and package
        // replacement enqueue unique work that the tests then list through TestSupport.
        TestSupport.initWorkManager(context);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
        appPrefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // The automatic text colour asks the wallpaper, which this SDK's shadow cannot load.
        prefs.edit().putString("text_color_list", "color_light").apply();
    }

    /**
     * Each send delivers a bare intent to a new receiver object, so the assertions read only what
     * ends up in preferences, the store, WorkManager or the shadow's views.
     */
    private void send(String action) {
        new PimiWidget().onReceive(context, new Intent(action));
    }

    /** APPWIDGET_UPDATE as the system sends it, naming the instances to redraw. */
    private void update(int id) {
        new PimiWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    /**
     * The shadow keeps one inflated view per instance id; after an update it holds what the
     * receiver last pushed.
     */
    private View widgetView(int id) {
        return widgets.getViewFor(id);
    }

    /** The host's part of a partial update, which the shadow leaves out: the views shown get the new actions. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // The RemoteViews are reapplied onto the view the shadow already holds, so earlier
            // content stays and only the parts the partial update sets change, which widgetView
            // then shows.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Test
    public void updateDrawsTheChosenLayoutWithSyncIconAndTapTargets() {
        // Solid style with weather turned on, so the layout has a background view and a weather
        // slot to check.
        prefs.edit().putString("widget_style_list", "widget_style_solid").putBoolean("weather_switch", true).apply();
        Intent calendar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
        ResolveInfo calendarApp = new ResolveInfo();
        calendarApp.activityInfo = new ActivityInfo();
        calendarApp.activityInfo.packageName = "org.example.calendar";
        // Makes the calendar category resolve to one app; the date tap is then expected to start
        // that package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(calendar, calendarApp);
        // The shadow inflates this layout for the new id, and the update that follows redraws it
        // from the preferences.
        int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
        update(id);
        View view = widgetView(id);
        assertNotNull(view.findViewById(R.id.widget_background));
        // No weather stored yet: the sync icon shows instead of the temperature.
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_sync_icon).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.widget_temp_text).getVisibility());

        ShadowApplication app = shadowOf((Application) context);
        // Each click fires the PendingIntent set on that view. getNextStartedActivity takes
        // started activities in order, so every tap is checked before the next one.
        view.findViewById(R.id.widget_date_text).performClick();
        assertEquals("org.example.calendar", app.getNextStartedActivity().getPackage());
        view.findViewById(R.id.widget_temp_text).performClick();
        assertEquals("com.zalvavan.pimiwidget.ui.WeatherActivity", app.getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.widget_alarm).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, app.getNextStartedActivity().getAction());
        // The birthday tap is a broadcast with the action the receiver handles.
        view.findViewById(R.id.widget_birthday).performClick();
        // Broadcasts are recorded in order, so the last entry is the one the birthday tap just
        // sent.
        List<Intent> broadcasts = app.getBroadcastIntents();
        assertEquals("com.widgetmaker.pimiwidget.action.BIRTHDAY_DISMISS", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    @Config(qualifiers = "night")
    public void theSeparatorTakesTheTextColourAndTheAutomaticThemeIsDarkAtNight() {
        int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
        // Dark text is set after the widget is created; the update below is expected to pick it
        // up.
        prefs.edit().putString("text_color_list", "color_dark").apply();
        update(id);
        View view = widgetView(id);
        // The separator must match the date text's colour, whatever that colour turns out to be.
        assertEquals(((TextView) view.findViewById(R.id.widget_date_text)).getCurrentTextColor(),
                ((TextView) view.findViewById(R.id.widget_aux_text_sep)).getCurrentTextColor());

        // Solid style with automatic text colour; under the night qualifier, the automatic theme
        // is expected to give a dark background.
        prefs.edit().putString("widget_style_list", "widget_style_solid").putString("text_color_list", "color_auto").apply();
        update(id);
        view = widgetView(id);
        // The solid background is tinted through a PorterDuff colour filter, so its colour is read
        // from the filter and not from the drawable.
        int background = ((PorterDuffColorFilter) ((ImageView) view.findViewById(R.id.widget_background)).getColorFilter()).getColor();
        // Luminance runs from 0 for black to 1 for white. A background below 0.1 and text above
        // 0.6 means light text on a near-black widget.
        assertTrue(Color.luminance(background) < 0.1);
        assertTrue(Color.luminance(((TextView) view.findViewById(R.id.widget_date_text)).getCurrentTextColor()) > 0.6);
    }

    @Test
    public void enabledSchedulesPeriodicWorkAndDisabledCancelsItAndClearsSettings() throws Exception {
        new PimiWidget().onEnabled(context);
        // onEnabled is expected to register exactly one periodic request under this name, and it
        // must not be finished.
        List<WorkInfo> work = TestSupport.uniqueWork(context, "periodic-update-jdoe-pimi-widget");
        assertFalse(work.get(0).getState().isFinished());
        // 1800000 ms is a repeat interval of 30 minutes.
        assertEquals(1800000L, work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        // Two instances' flags; deleting instance 7 must remove only its own key.
        prefs.edit().putBoolean("widget_configured_7", true).putBoolean("widget_configured_8", true).apply();
        new PimiWidget().onDeleted(context, new int[]{7});
        assertFalse(prefs.contains("widget_configured_7"));
        assertTrue(prefs.contains("widget_configured_8"));

        // The save is a suspend call, run to completion on the unconfined dispatcher so the list
        // is stored before onDisabled.
        BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, cont) ->
                WidgetTask.STORE.saveBirthdays(context, new Birthdays(Collections.singletonList("Ann"), 1, 1), cont));
        // Disabling is expected to cancel the periodic work, empty the widget preferences and drop
        // the stored birthdays, as the next checks show.
        new PimiWidget().onDisabled(context);
        assertEquals(WorkInfo.State.CANCELLED, TestSupport.uniqueWork(context, "periodic-update-jdoe-pimi-widget").get(0).getState());
        assertTrue(prefs.getAll().isEmpty());
        // Restores the manual text colour that the clear removed, the same value setUp writes.
        prefs.edit().putString("text_color_list", "color_light").apply();
        assertNull(WidgetTask.loadStoredBirthdays(context));
    }

    @Test
    public void bootReplacesThePeriodicWork() throws Exception {
        new PimiWidget().onEnabled(context);
        // The first request's id is kept as a string so it can be compared with the request that
        // replaces it.
        String before = TestSupport.uniqueWork(context, "periodic-update-jdoe-pimi-widget").get(0).getId().toString();
        send(Intent.ACTION_BOOT_COMPLETED);
        WorkInfo after = TestSupport.uniqueWork(context, "periodic-update-jdoe-pimi-widget").get(0);
        // A different id shows that boot enqueued a new request under the same name, and its
        // initial delay is at least 30000 ms, that is 30 s.
        assertFalse(before.equals(after.getId().toString()));
        assertTrue(after.getInitialDelayMillis() >= 30000L);
    }

    @Test
    public void packageReplacedMigratesByStoredVersionAndRefetches() throws Exception {
        int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
        // With version 21 stored, every migration step after it is expected to run.
        appPrefs.edit().putLong("version_code", 21L).apply();
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        // From 21 the update writes the temperature unit, the classic style, the location
        // fallback, a configured flag for the existing instance and the automatic auxiliary view.
        // It then stores 26 and queues one weather fetch.
        assertEquals("temp_unit_auto", prefs.getString("temp_list", null));
        assertEquals("widget_style_classic", prefs.getString("widget_style_list", null));
        assertTrue(prefs.getBoolean("location_fallback", false));
        assertTrue(prefs.getBoolean("widget_configured_" + id, false));
        assertEquals("aux_view_auto", prefs.getString("aux_view_list", null));
        assertEquals(26L, appPrefs.getLong("version_code", 0));
        assertEquals(1, TestSupport.uniqueWork(context, "weather-update-jdoe-pimi-widget").size());

        // Version 22 runs only the later steps; a solid style keeps place and conditions at 23.
        prefs.edit().clear().putString("text_color_list", "color_light").putString("widget_style_list", "widget_style_solid").apply();
        // From 25 only the last step is expected: the temperature unit stays unset while the
        // auxiliary view becomes automatic.
        appPrefs.edit().putLong("version_code", 25L).apply();
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(prefs.getString("temp_list", null));
        assertEquals("aux_view_auto", prefs.getString("aux_view_list", null));
        prefs.edit().clear().putString("text_color_list", "color_light").putString("widget_style_list", "widget_style_solid").apply();
        appPrefs.edit().putLong("version_code", 22L).apply();
        new PimiWidget().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // 23 wrote place and conditions for the solid style, then 26 set the automatic choice.
        assertEquals("aux_view_auto", prefs.getString("aux_view_list", null));
        // A fresh install (no version stored) migrates nothing.
        prefs.edit().clear().putString("text_color_list", "color_light").apply();
        appPrefs.edit().remove("version_code").apply();
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        // Every earlier case ended with aux_view_list written, so its absence shows that no step
        // ran.
        assertNull(prefs.getString("aux_view_list", null));
    }

    @Test
    @Config(shadows = PartialUpdates.class)
    public void alarmChangeShowsTheNextAlarmOrTodaysBirthday() throws Exception {
        int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
        prefs.edit().putBoolean("alarm_switch", true).putBoolean("birthday_switch", true).apply();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // One immutable PendingIntent serves as both the show intent and the operation; the shadow
        // records the alarm, so getNextAlarmClock returns it.
        PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // 3600000 ms puts the alarm one hour ahead.
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 3600000L, show), show);
        assertNotNull(alarms.getNextAlarmClock());
        // With the alarm switch on, the change broadcast is expected to show the alarm slot with a
        // non-empty time text.
        send(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        View view = widgetView(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_alarm).getVisibility());
        assertFalse(((TextView) view.findViewById(R.id.widget_alarm_text)).getText().toString().isEmpty());

        // A birthday today takes the slot unless the alarm is permanent.
        LocalDate today = LocalDate.now();
        // Two names stored for today's month and day. With the birthday switch on, the first name
        // is expected in the slot and the alarm view hidden.
        BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, cont) -> WidgetTask.STORE.saveBirthdays(context,
                new Birthdays(java.util.Arrays.asList("Ann", "Bob"), today.getMonthValue(), today.getDayOfMonth()), cont));
        send(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        view = widgetView(id);
        assertEquals(View.GONE, view.findViewById(R.id.widget_alarm).getVisibility());
        assertEquals("Ann", ((TextView) view.findViewById(R.id.widget_birthday_text)).getText().toString());
    }

    @Test
    public void birthdayTapsCountPerDayUpToNineAndShowTheNextName() throws Exception {
        int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
        prefs.edit().putBoolean("birthday_switch", true).apply();
        LocalDate today = LocalDate.now();
        int day = today.getDayOfMonth();
        // A count from the same day a month earlier goes with that day's list when today's is loaded.
        String monthDay = String.format("--%02d-%02d", today.getMonthValue(), day);
        // Two contacts whose birthday matches today in the "--MM-DD" form, so the finder is
        // expected to pick both.
        TestSupport.birthdayContacts().addAll(java.util.Arrays.asList("Ann|" + monthDay, "Bob|" + monthDay));
        // The stored list is for the same day number one month earlier.
        BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, cont) -> WidgetTask.STORE.saveBirthdays(context,
                new Birthdays(Collections.singletonList("Cy"), today.minusMonths(1).getMonthValue(), day), cont));
        // The dismiss value packs the day of the month times ten plus a count, so 151 means one
        // tap on the 15th. Here it carries today's day, yet the newly found list still shows Ann
        // first.
        appPrefs.edit().putInt("birthday_dismiss_hash", day * 10 + 1).apply();
        BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, cont) -> WidgetTask.BIRTHDAY_FINDER.findBirthdays(context, cont));
        update(id);
        assertEquals("Ann", ((TextView) widgetView(id).findViewById(R.id.widget_birthday_text)).getText().toString());
        // A count from another day starts again at 1.
        appPrefs.edit().putInt("birthday_dismiss_hash", (day % 28 + 1) * 10 + 5).apply();
        send("com.widgetmaker.pimiwidget.action.BIRTHDAY_DISMISS");
        assertEquals(day * 10 + 1, appPrefs.getInt("birthday_dismiss_hash", 0));
        assertEquals("Bob", ((TextView) widgetView(id).findViewById(R.id.widget_birthday_text)).getText().toString());
        // Twelve more taps would bring the count to 13. The stored value stops at day times ten
        // plus nine, and with only two names the birthday slot is hidden.
        for (int i = 0; i < 12; i++) {
            send("com.widgetmaker.pimiwidget.action.BIRTHDAY_DISMISS");
        }
        assertEquals(day * 10 + 9, appPrefs.getInt("birthday_dismiss_hash", 0));
        assertEquals(View.GONE, widgetView(id).findViewById(R.id.widget_birthday).getVisibility());
    }
}
