package unnamed;

import com.zalvavan.pimiwidget.R;

/**
 * The colour resources a widget layout is drawn with, for the widget (ThemeApplier.applyTheme) and its preview:
 * all texts in the resolved text colour, and only the solid layout with a background, in the colour scheme's colour.
 */
public final class ColorPalette {
   public final WidgetLayout layout;

   public ColorPalette(WidgetLayout layout) {
      this.layout = layout;
   }

   public int ordinal() {
      return this.layout.ordinal();
   }

   /** The date and the line below the weather. */
   public int dateColor(TextColor textColor, ColorScheme scheme) {
      return textColor(textColor, scheme);
   }

   public int textColor(TextColor textColor, ColorScheme scheme) {
      switch (textColor) {
         case DARK:
            return R.color.widget_text_dark;
         case LIGHT:
            return R.color.widget_text_light;
         default:
            // Dynamic text reads on the scheme's background: light on the dark ones.
            return scheme == ColorScheme.DYNAMIC_DARK || scheme == ColorScheme.NEUTRAL_DARK
                  ? R.color.widget_text_light : R.color.widget_text_dynamic;
      }
   }

   /** The background of the solid layout; the others have none. */
   public Integer backgroundColor(ColorScheme scheme) {
      if (this.layout != WidgetLayout.SOLID) {
         return null;
      }
      int[] backgrounds = {R.color.widget_bg_dynamic, R.color.widget_bg_dynamic_dark, R.color.widget_bg_dynamic_light,
            R.color.widget_bg_neutral, R.color.widget_bg_neutral_dark, R.color.widget_bg_neutral_light};
      return backgrounds[scheme.ordinal()];
   }

   /** The icon's background keeps its own colour. */
   public Integer iconTint(ColorScheme scheme) {
      return null;
   }
}
