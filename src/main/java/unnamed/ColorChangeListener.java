package unnamed;

import android.content.Context;

import com.zalvavan.pimiwidget.settings.IconPreviewPreference;
import com.zalvavan.pimiwidget.settings.WidgetPreviewPreference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A colour or icon choice: it is stored under its key, and the preview and the widget follow. Kind 0: the widget
 * colour; kind 1: the text colour; kind 2: the icon style; kind 3: the icon colour.
 */
public final class ColorChangeListener implements Function1<Object, Unit> {
   public Context context;
   public WidgetPreviewPreference preview;
   public IconPreviewPreference iconPreview;
   public final int kind;

   public ColorChangeListener(byte kind) {
      this.kind = kind;
   }

   @Override
   public Unit invoke(Object entry) {
      String prefKey;
      String value;
      switch (this.kind) {
         case 0:
            prefKey = "widget_color_list";
            value = ((WidgetColor) entry).key;
            break;
         case 1:
            prefKey = "text_color_list";
            value = ((TextColorChoice) entry).key;
            break;
         case 2:
            prefKey = "icon_style_list";
            value = ((IconStyle) entry).key;
            break;
         case 3:
            prefKey = "icon_color_list";
            value = ((IconColorChoice) entry).key;
            break;
         default:
            return Errors.noWhenBranch();
      }
      this.context.getSharedPreferences(PreferenceNames.getPreferencesName(this.context), Context.MODE_PRIVATE).edit().putString(prefKey, value).apply();
      if (this.iconPreview != null) {
         this.iconPreview.refresh();
      }
      if (this.preview != null) {
         this.preview.refresh();
      }
      PreviewUpdater.redrawWidgets(this.context);
      return Unit.INSTANCE;
   }
}
