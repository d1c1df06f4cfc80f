/*
 * Exercises the widget settings fragment inside the configure activity. The alarm switch redraws
 * the widget. The weather and birthday switches turn on only after their runtime permissions are
 * granted, then queue unique work. Other tests cover the calendar app chooser and row summaries
 * read from stored values. answer() grants a permission on the application shadow and delivers the
 * result through the activity, which is what lets the fragment's permission callback run.
 * WorkManager only queues, so tests check the queued unique work instead of running it. Store
 * reads and writes that happen off the main thread are awaited by polling while idling the looper.
 */
package com.zalvavan.pimiwidget.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.TestSupport;
import com.zalvavan.pimiwidget.widget.PimiWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import unnamed.Birthdays;
import unnamed.PreferenceNames;
import unnamed.SavedLocation;
import unnamed.WidgetTask;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsFragmentTest {
   private Application context;
   /**
    * The preferences the settings screen stores its switches and lists in.
    */
   private SharedPreferences prefs;
   private ShadowAppWidgetManager widgets;

   @Before
   public void setUp() throws Exception {
      context = ApplicationProvider.getApplicationContext();
      WidgetConfigureActivityTest.queueOnlyWorkManager(context);
      prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
      // The automatic text colour asks the wallpaper, which this SDK's shadow cannot load.
      prefs.edit().putString("text_color_list", "color_light").apply();
      widgets = shadowOf(AppWidgetManager.getInstance(context));
   }

   /**
    * Looks the fragment up in the activity's container. After a sub-screen opens, the cast would
    * fail.
    */
   private static WidgetSettingsFragment settings(WidgetConfigureActivity activity) {
      return (WidgetSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.widget_settings_fragment);
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Answers the permission request the screen made last, as the system does. */
   private void answer(WidgetConfigureActivity activity, String permission, boolean grant) {
      // Takes the latest request and checks its first permission, which also checks the order in
      // which the screen asks.
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      assertEquals(permission, request.requestedPermissions[0]);
      // Granting on the application makes later permission checks agree with the delivered result;
      // a denial only delivers DENIED.
      if (grant) {
         shadowOf(context).grantPermissions(permission);
      }
      // Dispatches the result under the activity's permission-request key, with extras naming the
      // permission and its grant state, so the fragment receives it as after a real system dialog.
      shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                  .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
      idle();
   }

   /** Toggles the weather row's own switch, as a tap on it does. */
   private static void toggleWeather(WidgetSettingsFragment fragment) {
      // Takes the first child of the list as the weather row, so the weather row must be the first
      // visible row.
      View row = fragment.getListView().getChildAt(0);
      ((MaterialSwitch) row.findViewById(R.id.primary_switch)).toggle();
      idle();
   }

   @Test
   public void alarmSwitchIsStoredAndTheWidgetThenShowsTheNextAlarm() {
      int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
      AlarmManager alarms = context.getSystemService(AlarmManager.class);
      PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
      // Sets an alarm clock one hour ahead, so there is a next alarm for the widget to show.
      alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 3600000L, show), show);
      WidgetSettingsFragment fragment = settings(WidgetConfigureActivityTest.configure(id));

      fragment.findPreference("alarm_switch").performClick();
      idle();
      assertTrue(prefs.getBoolean("alarm_switch", false));
      // Turning the switch on both stores it and redraws the widget with the alarm view visible.
      assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_alarm).getVisibility());

      fragment.findPreference("alarm_switch").performClick();
      idle();
      // Turning it off redraws the widget with the alarm view gone.
      assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_alarm).getVisibility());
   }

   @Test
   public void weatherAsksForCoarseThenBackgroundLocationAndThenSchedulesTheWeather() throws Exception {
      WidgetConfigureActivity activity = WidgetConfigureActivityTest.configure(5);
      WidgetSettingsFragment fragment = settings(activity);
      TwoStatePreference weather = fragment.findPreference("weather_switch");
      // With no fixed place stored, the summary names the device's location.
      assertEquals("At the device's location", weather.getSummary().toString());

      // The row itself opens the location screen and leaves the switch alone.
      weather.performClick();
      assertEquals("com.zalvavan.pimiwidget.ui.LocationSearchActivity",
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      assertFalse(weather.isChecked());
      // The row click requested no permission.
      assertNull(shadowOf(activity).getLastRequestedPermission());

      toggleWeather(fragment);
      // Coarse location is requested first, and only after it is granted is background location
      // requested.
      answer(activity, Manifest.permission.ACCESS_COARSE_LOCATION, true);
      answer(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
      // Only after both grants is the switch on, the preference stored, and a single weather
      // unique work queued.
      assertTrue(weather.isChecked());
      assertTrue(prefs.getBoolean("weather_switch", false));
      assertEquals(1, TestSupport.uniqueWork(context, "weather-update-jdoe-pimi-widget").size());
   }

   @Test
   public void weatherStaysOffWhenLocationIsDeniedAndExplainsFirstWhenTheSystemAsks() {
      WidgetConfigureActivity activity = WidgetConfigureActivityTest.configure(5);
      WidgetSettingsFragment fragment = settings(activity);
      TwoStatePreference weather = fragment.findPreference("weather_switch");
      toggleWeather(fragment);
      // A refused coarse location leaves both the preference and the row's own switch off.
      answer(activity, Manifest.permission.ACCESS_COARSE_LOCATION, false);
      assertFalse(weather.isChecked());
      assertFalse(((MaterialSwitch) fragment.getListView().getChildAt(0).findViewById(R.id.primary_switch)).isChecked());

      // Once the system reports that a rationale should be shown, the next toggle shows an
      // explaining dialog before requesting.
      shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
      toggleWeather(fragment);
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals("The weather is for where you are. Allow access to your approximate location.",
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
      // The dialog's positive button leads on to the coarse location request answered below.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();
      answer(activity, Manifest.permission.ACCESS_COARSE_LOCATION, true);
      // After coarse location is granted, the next request is for background location.
      assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
   }

   @Test
   public void withdrawnBackgroundLocationSwitchesWeatherOffAndCancelsItsWork() throws Exception {
      // Coarse location is granted but background location is not, while the switch is stored on
      // and weather work is queued with KEEP.
      shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
      prefs.edit().putBoolean("weather_switch", true).apply();
      unnamed.PimiWidgetUtils.scheduleUpdate(context, unnamed.RefreshMode.WEATHER_FETCH_THEN_REFRESH,
            androidx.work.ExistingWorkPolicy.KEEP);
      WidgetSettingsFragment fragment = settings(WidgetConfigureActivityTest.configure(5));
      // On opening, the screen turns the switch off, stores false, and cancels the queued work.
      // Reading with default true proves false was written, not just removed.
      assertFalse(((TwoStatePreference) fragment.findPreference("weather_switch")).isChecked());
      assertFalse(prefs.getBoolean("weather_switch", true));
      List<WorkInfo> work = TestSupport.uniqueWork(context, "weather-update-jdoe-pimi-widget");
      assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
   }

   @Test
   public void birthdaysAskForContactsThenScheduleTheirFetchAndOffClearsThem() throws Exception {
      WidgetConfigureActivity activity = WidgetConfigureActivityTest.configure(5);
      WidgetSettingsFragment fragment = settings(activity);
      TwoStatePreference birthdays = fragment.findPreference("birthday_switch");
      // The row click requests contact access and leaves the switch off until the answer.
      birthdays.performClick();
      idle();
      assertFalse(birthdays.isChecked());
      answer(activity, Manifest.permission.READ_CONTACTS, true);
      assertTrue(birthdays.isChecked());
      assertTrue(prefs.getBoolean("birthday_switch", false));
      assertEquals(1, TestSupport.uniqueWork(context, "birthday-update-jdoe-pimi-widget").size());

      // Calls the suspending saveBirthdays from Java: runBlocking on the unconfined dispatcher
      // passes the lambda the continuation to hand on.
      BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, cont) ->
            WidgetTask.STORE.saveBirthdays(context, new Birthdays(Collections.singletonList("Ann"), 1, 1), cont));
      SharedPreferences appPrefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
      // The dismiss hash lives in a separate preferences file, which switching birthdays off must
      // also clear.
      appPrefs.edit().putInt("birthday_dismiss_hash", 11).apply();
      // The off switch is stored at once, while the stored birthdays are cleared later.
      birthdays.performClick();
      assertFalse(prefs.getBoolean("birthday_switch", true));
      // The store is cleared off the main thread.
      for (int i = 0; i < 100 && WidgetTask.loadStoredBirthdays(context) != null; i++) {
         Thread.sleep(20);
         idle();
      }
      assertNull(WidgetTask.loadStoredBirthdays(context));
      // Switching birthdays off also removes the dismiss hash from the other preferences file.
      assertFalse(appPrefs.contains("birthday_dismiss_hash"));
   }

   @Test
   public void birthdaysRefusedForGoodLeadToTheAppSettingsAndAreResetWhenWithdrawn() {
      WidgetConfigureActivity activity = WidgetConfigureActivityTest.configure(5);
      TwoStatePreference birthdays = settings(activity).findPreference("birthday_switch");
      birthdays.performClick();
      idle();
      // A refusal with no rationale pending makes the screen show a dialog instead of asking
      // again.
      answer(activity, Manifest.permission.READ_CONTACTS, false);
      assertFalse(birthdays.isChecked());
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      // Clears the activities started so far, so the next one checked is the one the dialog
      // starts.
      shadowOf(activity).clearNextStartedActivities();
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();
      // The dialog's positive button opens the system details screen for this app.
      assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            shadowOf(activity).getNextStartedActivity().getAction());

      // Stored on, but the permission is gone: the screen switches it off.
      prefs.edit().putBoolean("birthday_switch", true).apply();
      // Reopening with the switch stored on, but without contact access, shows the switch off.
      TwoStatePreference reopened = settings(WidgetConfigureActivityTest.configure(5)).findPreference("birthday_switch");
      assertFalse(reopened.isChecked());
   }

   @Test
   public void calendarAppIsChosenAmongTheInstalledOnes() {
      // Registers two apps that answer the main calendar intent, each with a label for the chooser
      // list.
      for (String app : new String[]{"org.example.calendar", "org.example.agenda"}) {
         android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
         info.activityInfo = new android.content.pm.ActivityInfo();
         info.activityInfo.packageName = app;
         info.activityInfo.name = app + ".Main";
         info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
         info.activityInfo.applicationInfo.packageName = app;
         info.nonLocalizedLabel = app;
         shadowOf(context.getPackageManager()).addResolveInfoForIntent(
               new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR), info);
      }
      Preference calendar = settings(WidgetConfigureActivityTest.configure(5)).findPreference("field_calendar_app");
      // With calendar apps found, the row is enabled and explains what it is for.
      assertTrue(calendar.isEnabled());
      assertEquals("Opened by a tap on the date", calendar.getSummary().toString());
      calendar.performClick();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      // Picks list position 1, the second app registered; its package name is what gets stored.
      dialog.getListView().performItemClick(null, 1, 0);
      idle();
      assertEquals("org.example.agenda", prefs.getString("calendar_app", null));
   }

   @Test
   public void rowsNameTheWidgetStyleAndTheFixedPlaceLoadedInTheBackground() throws Exception {
      // The modern style and a fixed location source are stored before the screen opens.
      prefs.edit().putString("widget_style_list", "widget_style_modern").putString("location_source_list", "location_fixed").apply();
      BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, cont) ->
            WidgetTask.STORE.saveSavedLocation(context, new SavedLocation("Lyon", "France", 45.76, 4.84), cont));
      WidgetSettingsFragment fragment = settings(WidgetConfigureActivityTest.configure(5));
      // The style summary is there as soon as the screen opens.
      assertEquals("Modern", fragment.findPreference("field_widget_style").getSummary().toString());
      Preference weather = fragment.findPreference("weather_switch");
      // The fixed place name comes from the store in the background, so this polls until the
      // weather summary shows it, up to 100 times, 20 ms apart.
      for (int i = 0; i < 100 && !"Lyon".contentEquals(weather.getSummary()); i++) {
         Thread.sleep(20);
         idle();
      }
      assertEquals("Lyon", weather.getSummary().toString());
   }
}
