/*
 * Builds the icon screen from its XML, then binds the style and colour categories to their
 * choices, and both bindings share one icon preview. Each category is bound only if the XML
 * contains it. The style starts from WidgetPreferences. The colour starts from the raw stored key,
 * matched against the enum.
 */
package unnamed;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import com.zalvavan.pimiwidget.R;
import com.zalvavan.pimiwidget.settings.IconPreviewPreference;

/**
 * The weather icon screen: sample icons over the icon style and icon colour choices, which are stored under
 * "icon_style_list" and "icon_color_list".
 */
public final class IconStyleFragment extends BasePreferenceFragment {

   @Override
   public int getTitleRes() {
      return R.string.config_icon_style;
   }

   @Override
   public void onCreatePreferences(String rootKey) {
      // The preferences must be inflated before findPreference can find anything.
      setPreferencesFromResource(R.xml.pimi_widget_prefs_icon, rootKey);
      Context context = requireContext();
      IconPreviewPreference preview = findPreference("preview_icons");
      PreferenceCategory styleCategory = findPreference("category_icon_style");
      PreferenceCategory colorCategory = findPreference("category_icon_color");
      if (styleCategory != null) {
         // Kind 2 serves the style category and kind 3 the colour category. Both get the context
         // and the preview, which may be null if the XML has no "preview_icons".
         ColorChangeListener listener = new ColorChangeListener((byte) 2);
         listener.context = context;
         listener.iconPreview = preview;
         PreferenceBinder.bindCategoryChoices(styleCategory, IconStyle.ENTRIES, WidgetPreferences.getIconStyle(context),
               new SettingsLambda((byte) 13), new SettingsLambda((byte) 14), listener);
      }
      if (colorCategory != null) {
         // Reads the same preferences file that PreferenceNames names for the rest of the
         // settings.
         String savedKey = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE).getString("icon_color_list", null);
         IconColorChoice selected = IconColorChoice.DEFAULT;
         // A null or unknown key matches no entry, since equals(null) is false, so the choice
         // stays AUTO.
         for (IconColorChoice candidate : IconColorChoice.ENTRIES) {
            if (candidate.key.equals(savedKey)) {
               selected = candidate;
            }
         }
         ColorChangeListener listener = new ColorChangeListener((byte) 3);
         listener.context = context;
         listener.iconPreview = preview;
         PreferenceBinder.bindCategoryChoices(colorCategory, IconColorChoice.ENTRIES, selected,
               new SettingsLambda((byte) 15), new SettingsLambda((byte) 16), listener);
      }
   }
}
