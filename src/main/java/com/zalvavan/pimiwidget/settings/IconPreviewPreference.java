/*
 * Preference row that previews the current icon set. On each bind it finds eleven ImageViews,
 * reads the widget settings, paints the row background and sets a weather icon on each view.
 * Lookups run one after another and stop at the first missing view, whose ID is then reported
 * through Errors.fail. The background comes from the wallpaper's primary color for layouts 0 to 3
 * and from a palette color resource for layout 4. refresh triggers a rebind, so the icons follow
 * setting changes.
 */
package com.zalvavan.pimiwidget.settings;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zalvavan.pimiwidget.R;

import unnamed.ColorPalette;
import unnamed.Errors;
import unnamed.WidgetPreferences;
import unnamed.ViewFinder;
import unnamed.WeatherCondition;
import unnamed.WidgetSettings;
import unnamed.WeatherIcons;

public final class IconPreviewPreference extends Preference {
   public IconPreviewPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setLayoutResource(R.layout.pref_icon_preview);
      // Not selectable, so tapping the preview does nothing; the row only displays.
      this.setSelectable(false);
   }

   @Override
   public final void onBindViewHolder(PreferenceViewHolder holder) {
      super.onBindViewHolder(holder);
      View it = holder.itemView;
      // id is set before each lookup so the failure message names the view that was not found.
      int id = R.id.icon_1;
      // Lookups go icon_1, icon_10, icon_11, then icon_2 to icon_9. For example, if icon_10 is
      // absent, the chain stops with id equal to R.id.icon_10.
      ImageView icon1 = (ImageView)ViewFinder.findView(it, R.id.icon_1);
      if (icon1 != null) {
         id = R.id.icon_10;
         ImageView icon10 = (ImageView)ViewFinder.findView(it, R.id.icon_10);
         if (icon10 != null) {
            id = R.id.icon_11;
            ImageView icon11 = (ImageView)ViewFinder.findView(it, R.id.icon_11);
            if (icon11 != null) {
               id = R.id.icon_2;
               ImageView icon2 = (ImageView)ViewFinder.findView(it, R.id.icon_2);
               if (icon2 != null) {
                  id = R.id.icon_3;
                  ImageView icon3 = (ImageView)ViewFinder.findView(it, R.id.icon_3);
                  if (icon3 != null) {
                     id = R.id.icon_4;
                     ImageView icon4 = (ImageView)ViewFinder.findView(it, R.id.icon_4);
                     if (icon4 != null) {
                        id = R.id.icon_5;
                        ImageView icon5 = (ImageView)ViewFinder.findView(it, R.id.icon_5);
                        if (icon5 != null) {
                           id = R.id.icon_6;
                           ImageView icon6 = (ImageView)ViewFinder.findView(it, R.id.icon_6);
                           if (icon6 != null) {
                              id = R.id.icon_7;
                              ImageView icon7 = (ImageView)ViewFinder.findView(it, R.id.icon_7);
                              if (icon7 != null) {
                                 id = R.id.icon_8;
                                 ImageView icon8 = (ImageView)ViewFinder.findView(it, R.id.icon_8);
                                 if (icon8 != null) {
                                    id = R.id.icon_9;
                                    ImageView icon9 = (ImageView)ViewFinder.findView(it, R.id.icon_9);
                                    if (icon9 != null) {
                                       // The row's root view must be a LinearLayout, or this cast
                                       // throws ClassCastException.
                                       LinearLayout root = (LinearLayout)it;
                                       Context context = this.getContext();
                                       // Settings are read fresh on every bind, so a rebind picks
                                       // up a changed icon set, icon color or layout.
                                       WidgetSettings state = WidgetPreferences.buildWidgetState(context);
                                       // The palette is chosen from the stored widget layout and
                                       // drives the background switch below.
                                       ColorPalette palette = new ColorPalette(state.widgetLayout);
                                       Integer color;
                                       // Layouts 0 to 3 take the primary color of the system
                                       // wallpaper. Layout 4 resolves the stored background color
                                       // to a color resource.
                                       switch (palette.ordinal()) {
                                          case 0:
                                          case 1:
                                          case 2:
                                          case 3:
                                             // FLAG_SYSTEM asks for the colors of the home-screen
                                             // wallpaper, not the lock-screen one.
                                             WallpaperColors wallpaperColors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
                                             // getWallpaperColors can return null; color then
                                             // stays null and the background below falls back to
                                             // transparent.
                                             if (wallpaperColors != null) {
                                                Color primary = wallpaperColors.getPrimaryColor();
                                                color = primary != null ? primary.toArgb() : null;
                                             } else {
                                                color = null;
                                             }
                                             break;
                                          case 4:
                                             // backgroundColor gives a color resource ID for the
                                             // stored color scheme, or null; context.getColor
                                             // resolves that ID to an ARGB value.
                                             Number res = palette.backgroundColor(state.colorScheme);
                                             // A null background leaves color null, which ends
                                             // up as a transparent background.
                                             color = res != null ? context.getColor(res.intValue()) : null;
                                             break;
                                          default:
                                             // Any other layout aborts binding before the
                                             // background or any icon is set.
                                             Errors.noWhenBranch();
                                             return;
                                       }

                                       // Unboxes the chosen ARGB value; when color is null the row
                                       // gets Color.TRANSPARENT, which is 0.
                                       int background = color != null ? color : Color.TRANSPARENT;
                                       root.setBackgroundColor(background);
                                       // The day flag picks day or night art. Icons 2, 6, 10 and
                                       // 11 use night art, so icon1 and icon10 show clear sky by
                                       // day and by night, and icon3 and icon11 show partly cloudy
                                       // by day and by night.
                                       setIconImage(icon1, state, WeatherCondition.CLEAR_SKY, true);
                                       setIconImage(icon2, state, WeatherCondition.MAINLY_CLEAR, false);
                                       setIconImage(icon3, state, WeatherCondition.PARTLY_CLOUDY, true);
                                       setIconImage(icon4, state, WeatherCondition.RAIN, true);
                                       setIconImage(icon5, state, WeatherCondition.FOG, true);
                                       setIconImage(icon6, state, WeatherCondition.THUNDERSTORM_AND_SKY, false);
                                       setIconImage(icon7, state, WeatherCondition.OVERCAST, true);
                                       setIconImage(icon8, state, WeatherCondition.HEAVY_SNOW, true);
                                       setIconImage(icon9, state, WeatherCondition.THUNDERSTORM, true);
                                       setIconImage(icon10, state, WeatherCondition.CLEAR_SKY, false);
                                       setIconImage(icon11, state, WeatherCondition.PARTLY_CLOUDY, false);
                                       return;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only when a lookup failed; id holds the ID of that view.
      String name = it.getResources().getResourceName(id);
      Errors.fail("Missing required view with ID: ".concat(name));
   }

   /**
    * Looks up the drawable through WeatherIcons.iconRes from the condition, the day flag and the
    * settings' icon set and icon color; view must be non-null.
    */
   public static final void setIconImage(ImageView view, WidgetSettings state, WeatherCondition code, boolean day) {
      view.setImageResource(WeatherIcons.iconRes(code, day, state.iconSet, state.iconColor));
   }

   /** Draws the icons again after an icon setting changed. */
   public final void refresh() {
      // notifyChanged asks the hosting list to rebind this row, which runs onBindViewHolder again
      // with freshly read settings.
      notifyChanged();
   }
}
