package unnamed;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import com.zalvavan.pimiwidget.settings.SliderPreference;
import com.zalvavan.pimiwidget.settings.WidgetPreviewPreference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A widget style chosen: it is stored, the choices that apply to it are shown, and the preview and the widget
 * follow.
 */
public final class StyleChangeListener implements Function1<Object, Unit> {
   public Context context;
   public PreferenceCategory widgetColorCategory;
   public PreferenceCategory textColorCategory;
   public SliderPreference transparencySlider;
   public WidgetPreviewPreference preview;

   @Override
   public Unit invoke(Object entry) {
      WidgetStyle style = (WidgetStyle) entry;
      this.context.getSharedPreferences(PreferenceNames.getPreferencesName(this.context), Context.MODE_PRIVATE).edit()
            .putString("widget_style_list", style.key).apply();
      SettingsFragment.applyStyleVisibility(style, this.widgetColorCategory, this.textColorCategory, this.transparencySlider);
      PreviewUpdater.update(this.preview);
      return Unit.INSTANCE;
   }
}
