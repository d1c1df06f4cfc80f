/*
 * Runs the whole app end to end in one Robolectric pass and prints a walkthrough. It starts two
 * local HTTP servers and WorkManager, gives the device a network, permissions, a location, an
 * alarm and a birthday contact, then places and configures one widget, waits for the queued work
 * and dumps the widget and three screens. The order matters: the servers and WorkManager are ready
 * before the configuration queues work, and the second update broadcast comes after the work so
 * the widget draws what was stored. show gathers visible texts through collect and draws through
 * picture, and waitFor polls the main looper for screens that fill in asynchronously.
 */
package com.zalvavan.pimiwidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.sun.net.httpserver.HttpServer;
import com.zalvavan.pimiwidget.settings.WallpaperShadow;
import com.zalvavan.pimiwidget.settings.WidgetConfigureActivity;
import com.zalvavan.pimiwidget.ui.AppConfigureActivity;
import com.zalvavan.pimiwidget.ui.LocationSearchActivity;
import com.zalvavan.pimiwidget.ui.WeatherActivity;
import com.zalvavan.pimiwidget.widget.PimiWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, and no more: Robolectric starts the app, this places one widget, gives the device a location,
 * runs the worker once against the forecast and place-search stand-ins of stubs/ on 127.0.0.1, and prints what the
 * widget and each screen show, with a picture of each under target/start. Not a test: run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class, qualifiers = "w400dp-h780dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
   /**
    * The one application the whole run uses for system services, broadcasts and work.
    */
   private final Application app = ApplicationProvider.getApplicationContext();

   @Test
   public void start() throws Exception {
      // The framework's clock starts at 1970 under Robolectric; the widget's date clock reads it
      SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
      // The forecast and place-search URLs printed below are read from system properties once
      // these servers are up.
      HttpServer forecast = TestSupport.startForecastServer();
      HttpServer places = TestSupport.startPlaceSearchServer();
      // Must come before the configuration screen queues work; uniqueWork and awaitWork below read
      // from the same WorkManager.
      TestSupport.initWorkManager(app);
      System.out.println("Started " + app.getClass().getSimpleName() + "; forecast at " + System.getProperty("pimi.forecast.url")
            + ", place search at " + System.getProperty("pimi.search.url"));

      // The device: online, in Lisbon, an alarm set for tomorrow, a contact whose birthday is today
      ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
      // Gives the active network the internet capability, so connectivity checks see an online
      // device.
      NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
      shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
      // Location, including background location, for the worker's fix, and contacts for the
      // birthday lookup.
      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_CONTACTS);
      LocationManager locations = app.getSystemService(LocationManager.class);
      shadowOf(locations).setProviderEnabled(LocationManager.FUSED_PROVIDER, true);
      Location lisbon = new Location(LocationManager.FUSED_PROVIDER);
      lisbon.setLatitude(38.72);
      lisbon.setLongitude(-9.14);
      lisbon.setTime(System.currentTimeMillis());
      // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix reads
      // as current whichever clock a reader compares.
      lisbon.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
      shadowOf(locations).simulateLocation(lisbon);
      PendingIntent alarm = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
      // 20 * 3600_000 ms is 72,000,000 ms, so the next alarm is 20 hours ahead and shows as
      // tomorrow's unless the run starts before 04:00.
      app.getSystemService(AlarmManager.class)
            .setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 20 * 3600_000L, alarm), alarm);
      LocalDate today = LocalDate.now();
      // A year-less "--MM-DD" date matches every year; on 5 March the entry is "Ann|--03-05".
      TestSupport.birthdayContacts().add(String.format("Ann|--%02d-%02d", today.getMonthValue(), today.getDayOfMonth()));

      // The launcher places a widget and opens its configuration; weather, birthdays and the alarm go on there
      int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PimiWidget.class, R.layout.widget_classic);
      Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
      // setup drives the activity through create, start and resume so its settings fragment exists
      // for the lookup below.
      WidgetConfigureActivity configuration = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
      PreferenceFragmentCompat settings = (PreferenceFragmentCompat) configuration.getSupportFragmentManager()
            .findFragmentById(R.id.widget_settings_fragment);
      for (String key : new String[]{"weather_switch", "birthday_switch", "alarm_switch"}) {
         // switchOn leaves rows that are already on alone, so each switch ends up on rather than
         // toggled.
         switchOn(settings, key);
      }
      show("Widget settings", configuration);

      // Apply is pressed before the first update broadcast, so the widget draws with the switches
      // just turned on.
      configuration.findViewById(R.id.apply_button).performClick();
      app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, PimiWidget.class))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));

      // WorkManager runs the work the settings queued: the forecast, then the birthdays
      for (String work : new String[]{"weather-update-jdoe-pimi-widget", "birthday-update-jdoe-pimi-widget"}) {
         // Each unique work name may hold several infos; each one's final state is printed as
         // awaitWork returns it.
         for (WorkInfo info : TestSupport.uniqueWork(app, work)) {
            System.out.println("Work " + work + ": " + TestSupport.awaitWork(app, info.getId()).getState());
         }
      }
      // The provider's update, as the system sends it, draws the widget once more from what the work stored
      app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, PimiWidget.class))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
      // Lets the receiver's posted work and the widget's view updates run before the view is read.
      ShadowLooper.idleMainLooper();
      View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
      System.out.println("\n== The widget");
      for (int view : new int[]{R.id.widget_date_text, R.id.widget_temp_text, R.id.widget_aux_text, R.id.widget_alarm_text,
            R.id.widget_birthday_text}) {
         print(widget, view);
      }
      // The icon has no text of its own; its content description names the weather condition.
      View icon = widget.findViewById(R.id.widget_weather_icon);
      System.out.println("  condition: " + icon.getContentDescription());
      // The widget view is on no window, so picture measures and lays it out at 1000 by 360
      // pixels.
      picture("widget", widget, 1000, 360);

      WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
      // waitFor gives up silently after about ten seconds, so the screen is printed in whatever
      // state it has reached.
      waitFor(() -> weather.findViewById(R.id.hourly_forecast).isShown());
      show("Weather screen", weather);
      show("App settings", Robolectric.buildActivity(AppConfigureActivity.class).setup().get());
      LocationSearchActivity location = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
      // Typing three letters into the input sets the search going against the local place server;
      // the wait that follows is for its first result row.
      location.binding.searchInput.setText("Lis");
      waitFor(() -> location.binding.resultsContainer.getChildCount() > 0);
      show("Location screen, after typing \"Lis\"", location);

      // A delay of 0 closes each server at once.
      forecast.stop(0);
      places.stop(0);
   }

   /** Switches a row on as a tap on its switch does. */
   private static void switchOn(PreferenceFragmentCompat settings, String key) {
      androidx.preference.TwoStatePreference row = settings.findPreference(key);
      // An already checked row needs nothing, so repeated keys never switch a row back off.
      if (!row.isChecked()) {
         View switchView = findSwitch(settings.getListView(), row.getTitle().toString());
         // Toggling the row's own switch goes through its change listener as a tap does; rows
         // without one fall back to a click on the preference itself.
         if (switchView instanceof MaterialSwitch) {
            ((MaterialSwitch) switchView).toggle();
         } else {
            row.performClick();
         }
         // Lets the preference change and whatever it posts run before the next row is handled.
         ShadowLooper.idleMainLooper();
      }
   }

   /** The switch in the list row titled [title], if the row has one of its own. */
   private static View findSwitch(ViewGroup list, String title) {
      // Only the rows the list has currently laid out are searched; a row scrolled out of view
      // gives null and so the click fallback.
      for (int i = 0; i < list.getChildCount(); i++) {
         View row = list.getChildAt(i);
         TextView text = row.findViewById(android.R.id.title);
         if (text != null && title.contentEquals(text.getText())) {
            return row.findViewById(R.id.primary_switch);
         }
      }
      return null;
   }

   private static void waitFor(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(10);
      }
   }

   private static void print(View root, int id) {
      TextView view = root.findViewById(id);
      View shown = view;
      // Climbs while each view is visible; reaching the root means nothing on the path is hidden,
      // and stopping earlier skips the print.
      while (shown != null && shown != root && shown.getVisibility() == View.VISIBLE) {
         shown = (View) shown.getParent();
      }
      // The widget's views are on no window: shown means visible up to the widget's root
      if (shown == root) {
         // Prints the id's entry name, such as widget_temp_text, before its text.
         System.out.println("  " + root.getResources().getResourceEntryName(id) + ": " + view.getText());
      }
   }

   /** Prints the texts a person sees on the screen and draws it. */
   private static void show(String title, Activity activity) {
      ShadowLooper.idleMainLooper();
      // The decor view covers the whole window, toolbar included.
      View root = activity.getWindow().getDecorView();
      List<String> texts = new ArrayList<>();
      collect(root, texts);
      // A screen's first lines; the rest repeat the lists' rows
      System.out.println("\n== " + title + "\n  " + String.join("\n  ", texts.subList(0, Math.min(30, texts.size())))
            + (texts.size() > 30 ? "\n  …" : ""));
      // The decor view's own laid-out size is the picture size.
      picture(activity.getClass().getSimpleName(), root, root.getWidth(), root.getHeight());
   }

   private static void collect(View view, List<String> texts) {
      // isShown also checks every ancestor, so a hidden group drops its whole subtree.
      if (!view.isShown()) {
         return;
      }
      // CompoundButton is tested first because it is also a TextView; switches print their state,
      // not their label.
      if (view instanceof CompoundButton) {
         texts.add(((CompoundButton) view).isChecked() ? "[on]" : "[off]");
      } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         texts.add(((TextView) view).getText().toString().replace('\n', ' '));
      } else if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
         }
      }
   }

   /** Writes target/start/[name].png where Robolectric's native graphics can draw. */
   private static void picture(String name, View view, int width, int height) {
      // The path is relative to the working directory of the run.
      File file = new File("target/start", name + ".png");
      try {
         // A view that was never laid out has width 0, so it is measured and laid out at exactly
         // the given size; a laid-out view keeps its own layout.
         if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
         }
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         view.draw(new Canvas(bitmap));
         // Creates target/start on the first picture.
         file.getParentFile().mkdirs();
         try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
         }
         System.out.println("  (picture: " + file + ")");
      } catch (Throwable e) {
         System.out.println("  (no picture: " + e + ")");
      }
   }
}
