/*
 * Robolectric tests of the widget settings screens inside WidgetConfigureActivity. They check that
 * choices are stored, that visible options follow the style, and that both the preview and the
 * widget on the shadow AppWidgetManager are redrawn. setUp creates one instance, starts the
 * configure activity for it and opens the style screen; the icon test first navigates back up.
 * Screens are read from the fragment container and rows through the list's adapter, with the main
 * looper idled so posted work runs. WallpaperShadow supplies the wallpaper colours.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.slider.Slider;
import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.settings.SliderPreference;
import com.zalvavan.pimiwidget.settings.WallpaperShadow;
import com.zalvavan.pimiwidget.settings.WidgetConfigureActivityTest;
import com.zalvavan.pimiwidget.settings.WidgetConfigureActivity;
import com.zalvavan.pimiwidget.widget.PimiWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class SettingsFragmentTest {
   private SharedPreferences prefs;
   private ShadowAppWidgetManager widgets;
   private int widgetId;
   private WidgetConfigureActivity activity;
   private SettingsFragment style;

   @Before
   public void setUp() throws Exception {
      Context context = ApplicationProvider.getApplicationContext();
      WidgetConfigureActivityTest.queueOnlyWorkManager(context);
      prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
      // The automatic text colour asks the wallpaper, which this SDK's shadow cannot load.
      prefs.edit().putString("text_color_list", "color_light").apply();
      widgets = shadowOf(AppWidgetManager.getInstance(context));
      // The instance passed to the activity; settings changes are expected to redraw this widget.
      widgetId = widgets.createWidget(PimiWidget.class, R.layout.widget_classic);
      Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      // setup() takes the activity through create, start and resume, so its settings fragment is
      // attached.
      activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
      style = (SettingsFragment) open("field_widget_style");
   }

   /** Opens a sub-screen from its row of the widget settings. */
   private BasePreferenceFragment open(String row) {
      // Clicking a row replaces the fragment in the container, and idling lets that transaction
      // commit before the container is read again.
      FragmentManager fragments = activity.getSupportFragmentManager();
      ((PreferenceFragmentCompat) fragments.findFragmentById(R.id.widget_settings_fragment)).findPreference(row).performClick();
      idle();
      return (BasePreferenceFragment) fragments.findFragmentById(R.id.widget_settings_fragment);
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static View rowView(PreferenceFragmentCompat screen, String key) {
      // Only laid-out rows are children, so a row out of view yields null; the transparency test
      // scrolls to its row first.
      RecyclerView list = screen.getListView();
      for (int i = 0; i < list.getChildCount(); i++) {
         View row = list.getChildAt(i);
         RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
         // The holder's adapter position gives the preference bound to this row, whose key is then
         // compared.
         if (((androidx.preference.PreferenceGroupAdapter) list.getAdapter()).getItem(holder.getBindingAdapterPosition()).getKey().equals(key)) {
            return row;
         }
      }
      return null;
   }

   @Test
   public void choosingTheSolidStyleStoresItSwapsTheChoicesAndRedrawsPreviewAndWidget() {
      PreferenceCategory textColor = style.findPreference("category_text_color");
      PreferenceCategory widgetColor = style.findPreference("category_widget_color");
      SliderPreference transparency = style.findPreference("widget_transparency");
      // Classic style shows the text colour choices and hides widget colour and transparency;
      // solid reverses that.
      assertTrue(textColor.isVisible());
      assertFalse(widgetColor.isVisible());
      assertFalse(transparency.isVisible());

      style.findPreference("widget_style_solid").performClick();
      idle();
      assertEquals("widget_style_solid", prefs.getString("widget_style_list", null));
      assertFalse(textColor.isVisible());
      assertTrue(widgetColor.isVisible());
      assertTrue(transparency.isVisible());
      // The choices act as one group: checking solid unchecks classic.
      assertFalse(((TwoStatePreference) style.findPreference("widget_style_classic")).isChecked());
      // The preview row inflates the chosen layout into its container, so a background view in its
      // first child shows the solid layout was drawn.
      LinearLayout preview = rowView(style, "preview_widget").findViewById(R.id.preview_container);
      assertNotNull(preview.getChildAt(0).findViewById(R.id.widget_background));
      assertNotNull(widgets.getViewFor(widgetId).findViewById(R.id.widget_background));

      // A checked choice ignores a click: it stays checked and nothing is stored again.
      prefs.edit().remove("widget_style_list").apply();
      style.findPreference("widget_style_solid").performClick();
      assertTrue(((TwoStatePreference) style.findPreference("widget_style_solid")).isChecked());
      assertFalse(prefs.contains("widget_style_list"));
   }

   @Test
   public void colourThemeAndTransparencyAreStoredUnderTheirKeys() {
      style.findPreference("widget_style_solid").performClick();
      // Each click stores the choice's key under its list's preference, which is read back below.
      style.findPreference("widget_color_neutral").performClick();
      style.findPreference("color_dark").performClick();
      assertEquals("widget_color_neutral", prefs.getString("widget_color_list", null));
      assertEquals("color_dark", prefs.getString("text_color_list", null));
      ListPreference theme = style.findPreference("widget_theme_list");
      // callChangeListener runs the list's listener directly, without opening a dialog, and the
      // assertion expects that listener to store the value.
      theme.callChangeListener("widget_theme_dark");
      assertEquals("widget_theme_dark", prefs.getString("widget_theme_list", null));
      idle();

      // The slider row may lie below the visible list, so it is scrolled into view before rowView
      // looks for it.
      style.scrollToPreference("widget_transparency");
      idle();
      Slider slider = rowView(style, "widget_transparency").findViewById(R.id.slider);
      slider.setValue(40f);
      idle();
      assertEquals(40, prefs.getInt("widget_transparency", 0));
      // 40 % transparent leaves 60 % of 255.
      assertEquals(153, ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_background)).getImageAlpha());
   }

   @Test
   public void solidWithAutomaticTextOnTheDarkThemeReadsOnWidgetAndPreview() {
      prefs.edit().putString("text_color_list", "color_auto").apply();
      style.findPreference("widget_style_solid").performClick();
      ((ListPreference) style.findPreference("widget_theme_list")).callChangeListener("widget_theme_dark");
      idle();
      View preview = ((LinearLayout) rowView(style, "preview_widget").findViewById(R.id.preview_container)).getChildAt(0);
      // The same check runs on the widget and on the preview, so both must take the dark theme and
      // pick readable text.
      for (View widget : new View[]{widgets.getViewFor(widgetId), preview}) {
         int text = ((TextView) widget.findViewById(R.id.widget_date_text)).getCurrentTextColor();
         int background = ((PorterDuffColorFilter) ((ImageView) widget.findViewById(R.id.widget_background)).getColorFilter()).getColor();
         // Contrast ratio is the lighter luminance plus 0.05 over the darker plus 0.05. White on
         // black gives 1.05 / 0.05 = 21, and 4.5 is the least accepted here.
         double light = Math.max(Color.luminance(text), Color.luminance(background)) + 0.05;
         double dark = Math.min(Color.luminance(text), Color.luminance(background)) + 0.05;
         assertTrue(light / dark >= 4.5);
      }
   }

   @Test
   public void iconChoicesAreStoredShownInTheSamplesAndNamedByTheRow() {
      // setUp left the style screen open, so navigating up returns to the main list where the icon
      // row is.
      activity.onSupportNavigateUp();
      idle();
      BasePreferenceFragment icons = open("field_icon_style");
      assertTrue(icons instanceof IconStyleFragment);
      icons.findPreference("icon_style_flat_sketch").performClick();
      icons.findPreference("color_dark").performClick();
      idle();
      assertEquals("icon_style_flat_sketch", prefs.getString("icon_style_list", null));
      assertEquals("color_dark", prefs.getString("icon_color_list", null));
      View samples = rowView(icons, "preview_icons");
      // The first sample is expected to come from the flat sketch set in its dark variant.
      ImageView clearDay = samples.findViewById(R.id.icon_1);
      assertEquals(R.drawable.ic_wx_sketch_clear_day_dark, shadowOf(clearDay.getDrawable()).getCreatedFromResId());
      // The classic layout sits on the wallpaper, so the samples do too.
      assertEquals(WallpaperShadow.PRIMARY, ((ColorDrawable) samples.getBackground()).getColor());

      // Back on the main list, the icon row's summary is expected to name the chosen style.
      activity.onSupportNavigateUp();
      idle();
      Preference row = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
            .findFragmentById(R.id.widget_settings_fragment)).findPreference("field_icon_style");
      assertEquals("Flat", row.getSummary().toString());
   }
}
