/*
 * Covers how the widget configuration activity finishes with and without a widget id, how its
 * apply button marks the instance configured and draws the widget, and how it moves into a
 * sub-screen and back. It also provides queueOnlyWorkManager and configure, which the other
 * settings tests call. setUp installs that WorkManager and fixes the text colour before any
 * activity is built. @Config replaces WallpaperManager's shadow with WallpaperShadow.
 */
package com.zalvavan.pimiwidget.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.widget.PimiWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import unnamed.PreferenceNames;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class WidgetConfigureActivityTest {
   private Context context;
   /**
    * Opened under the name from PreferenceNames, the same preferences the activity reads and
    * writes.
    */
   private SharedPreferences prefs;
   /**
    * The shadow used to create widget instances and read the views drawn for them.
    */
   private ShadowAppWidgetManager widgets;

   @Before
   public void setUp() throws Exception {
      context = ApplicationProvider.getApplicationContext();
      queueOnlyWorkManager(context);
      prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
      // The automatic text colour asks the wallpaper, which this SDK's shadow cannot load.
      prefs.edit().putString("text_color_list", "color_light").apply();
      widgets = shadowOf(AppWidgetManager.getInstance(context));
   }

   /** A WorkManager of this test's application that queues work but runs none: these tests look at the queue. */
   public static void queueOnlyWorkManager(Context context) throws ReflectiveOperationException {
      // Removes the earlier WorkManager: first the delegate, then the private static default
      // instance through reflection. The next initialize then builds an instance for this test's
      // application.
      WorkManagerImpl.setDelegate(null);
      Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
      defaultInstance.setAccessible(true);
      defaultInstance.set(null, null);
      // The executor drops every command given to it, so no worker runs. The enqueued work can
      // still be read back through the WorkInfo queries.
      WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).build());
   }

   /**
    * Starts the configure activity with the given id extra and runs it through setup. It then
    * idles the looper so posted fragment work is finished before the caller looks at views.
    */
   static WidgetConfigureActivity configure(int appWidgetId) {
      Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      return activity;
   }

   @Test
   public void applyMarksTheInstanceConfiguredDrawsItAndReturnsOk() {
      // Registers an instance with the classic layout. Its id has not been configured yet, so the
      // apply button reads "Add widget".
      int id = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
      WidgetConfigureActivity activity = configure(id);
      MaterialButton apply = activity.findViewById(R.id.apply_button);
      assertEquals("Add widget", apply.getText().toString());

      // Stored before the click, so the widget is drawn with the solid style.
      prefs.edit().putString("widget_style_list", "widget_style_solid").apply();
      apply.performClick();
      // The configured flag is kept per instance, under a key ending in the widget id.
      assertTrue(prefs.getBoolean("widget_configured_" + id, false));
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      // The OK result carries back the same widget id in its intent.
      assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
      assertTrue(activity.isFinishing());
      // Drawn with the chosen settings: the solid layout has a background.
      assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_background));

      // Opening the same id again finds the flag set, and the button now reads "Update widget".
      MaterialButton again = configure(id).findViewById(R.id.apply_button);
      assertEquals("Update widget", again.getText().toString());
   }

   @Test
   public void withoutAnIdItFinishesCancelled() {
      // The intent carries no widget id, so setup already ends the activity with a cancelled
      // result.
      WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
            new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
      assertTrue(activity.isFinishing());
      assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
   }

   @Test
   public void aSubScreenOpensInTheContainerWithTheUpArrowAndUpGoesBack() {
      WidgetConfigureActivity activity = configure(3);
      MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
      // At the top screen the toolbar has no up arrow.
      assertNull(toolbar.getNavigationIcon());
      WidgetSettingsFragment settings = (WidgetSettingsFragment) activity.getSupportFragmentManager()
            .findFragmentById(R.id.widget_settings_fragment);
      // The row click replaces the settings fragment in the same container with a SettingsFragment
      // titled after the row.
      settings.findPreference("field_widget_style").performClick();
      shadowOf(Looper.getMainLooper()).idle();

      assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.widget_settings_fragment) instanceof SettingsFragment);
      assertEquals("Widget style", toolbar.getTitle().toString());
      assertNotNull(toolbar.getNavigationIcon());

      // Up pops back to the top settings fragment instead of finishing the activity.
      activity.onSupportNavigateUp();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.widget_settings_fragment) instanceof WidgetSettingsFragment);
      assertNull(toolbar.getNavigationIcon());
      assertFalse(activity.isFinishing());
   }
}
