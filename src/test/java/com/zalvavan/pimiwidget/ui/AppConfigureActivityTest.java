/*
 * Robolectric tests of the app settings screen. Each test builds the activity and reaches its
 * AppSettingsFragment's list preferences through the fragment manager. The first test picks an
 * item in a list dialog and checks the stored key, the summary, the list's inset padding, the
 * toolbar title and that the up arrow closes the screen. The second checks that every list offers
 * its enum's titles and stores their keys in the same order. The last swaps in a layout whose
 * toolbar has no id and expects creation to fail with a message naming that id.
 */
package com.zalvavan.pimiwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.ListPreference;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.settings.AppSettingsFragment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppIconStyle;
import unnamed.PreferenceNames;
import unnamed.PressureUnit;
import unnamed.RainUnit;
import unnamed.SnowUnit;
import unnamed.TempUnitList;
import unnamed.WindUnit;

@RunWith(RobolectricTestRunner.class)
public class AppConfigureActivityTest {

   /**
    * Finds the settings fragment by its container id in the activity's layout; the cast expects
    * that id to hold an AppSettingsFragment.
    */
   private static AppSettingsFragment fragment(AppConfigureActivity activity) {
      return (AppSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.app_settings_fragment);
   }

   /**
    * The preference type is inferred from the return type. A key with no preference gives null, so
    * a test using it would fail on the first call.
    */
   private static ListPreference list(AppConfigureActivity activity, String key) {
      return fragment(activity).findPreference(key);
   }

   @Test
   public void choosingATemperatureUnitStoresItsKeyAndTheUpArrowLeaves() {
      AppConfigureActivity activity = Robolectric.buildActivity(AppConfigureActivity.class).setup().get();
      ListPreference temperature = list(activity, "temp_list");
      // Clicking opens the list dialog. Idling the main looper lets it show before ShadowDialog
      // hands back the latest dialog.
      temperature.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      // The item position is taken from the enum ordinal, so this relies on the entries following
      // enum order, which the second test checks.
      dialog.getListView().performItemClick(null, TempUnitList.FAHRENHEIT.ordinal(), 0);
      // Idle again so the click's preference write and summary update are done before they are
      // read.
      shadowOf(Looper.getMainLooper()).idle();

      // The stored value is the entry's key, not its shown title.
      assertEquals("temp_unit_fahrenheit", activity.getSharedPreferences(PreferenceNames.getPreferencesName(activity),
            Context.MODE_PRIVATE).getString("temp_list", null));
      assertEquals("Fahrenheit", temperature.getSummary());

      // The list scrolls above the navigation bar.
      AppSettingsFragment fragment = fragment(activity);
      // Sends insets with a 48 px bottom system bar. The list must pad its bottom by that amount
      // and stop clipping to padding, so rows can scroll behind the bar.
      ViewCompat.dispatchApplyWindowInsets(fragment.requireView(), new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 60, 0, 48)).build());
      assertEquals(48, fragment.getListView().getPaddingBottom());
      assertFalse(fragment.getListView().getClipToPadding());

      MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
      assertEquals("Settings", toolbar.getTitle());
      // The toolbar's up arrow is its ImageButton child. Clicking it must finish the activity.
      for (int i = 0; i < toolbar.getChildCount(); i++) {
         if (toolbar.getChildAt(i) instanceof ImageButton) {
            toolbar.getChildAt(i).performClick();
         }
      }
      assertTrue(activity.isFinishing());
   }

   /**
    * Entries are the shown titles and entry values are the stored keys; both are compared as
    * ordered lists. The key stream is collected once here.
    */
   private static void assertOffers(AppConfigureActivity activity, String key, List<String> titles,
         Stream<String> keys) {
      ListPreference preference = list(activity, key);
      assertEquals(titles, Arrays.asList(preference.getEntries()));
      assertEquals(keys.collect(Collectors.toList()), Arrays.asList(preference.getEntryValues()));
   }

   @Test
   public void eachListOffersItsEnumsTitlesAndStoresTheirKeys() {
      AppConfigureActivity activity = Robolectric.buildActivity(AppConfigureActivity.class).setup().get();
      assertOffers(activity, "temp_list", TempUnitList.titles, TempUnitList.entries.stream().map(unit -> unit.key));
      assertOffers(activity, "rain_unit_list", RainUnit.titles, RainUnit.entries.stream().map(unit -> unit.key));
      assertOffers(activity, "snow_unit_list", SnowUnit.titles, SnowUnit.entries.stream().map(unit -> unit.key));
      assertOffers(activity, "wind_unit_list", WindUnit.titles, WindUnit.entries.stream().map(unit -> unit.key));
      assertOffers(activity, "pressure_unit_list", PressureUnit.titles,
            PressureUnit.entries.stream().map(unit -> unit.key));
      assertOffers(activity, "app_icon_style_list", AppIconStyle.titles,
            AppIconStyle.entries.stream().map(style -> style.key));
   }

   @Test
   public void aLayoutWithoutTheToolbarFailsNamingIt() {
      // The controller is only built, not created, so the inflater factory is in place before
      // onCreate inflates the layout.
      ActivityController<AppConfigureActivity> controller = Robolectric.buildActivity(AppConfigureActivity.class);
      // Inflates the toolbar as a plain view without an id, as a layout lacking it would.
      controller.get().getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
         @Override
         public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // For the toolbar tag this returns a bare View made without the attributes, so it has
            // no id. Returning null lets normal inflation handle every other tag.
            return name.endsWith("MaterialToolbar") ? new View(context) : null;
         }

         @Override
         public View onCreateView(String name, Context context, AttributeSet attrs) {
            return null;
         }
      });
      // The generated view binding throws this exception, naming the missing id, when it can't
      // find the toolbar during create.
      NullPointerException failure = assertThrows(NullPointerException.class, controller::create);
      assertEquals("Missing required view with ID: com.zalvavan.pimiwidget:id/toolbar", failure.getMessage());
   }
}
