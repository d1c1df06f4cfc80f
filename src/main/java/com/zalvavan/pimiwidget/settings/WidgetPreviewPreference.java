/*
 * Shows a preview of the home-screen widget inside the settings screen as a preference that cannot
 * be selected. Each bind clears the preview container and tints it with the system wallpaper's
 * primary color when one is available. It then rebuilds the widget settings from stored
 * preferences and inflates the layout that matches the chosen layout ordinal. After confirming
 * that the expected child views exist, it passes the relevant ones to applyPreviewColors, which
 * sets a sample weather icon, text colors, tints, background alpha and fixed sample strings from a
 * ColorPalette. refresh triggers a new bind through notifyChanged, so a changed setting appears
 * the next time the preference is drawn.
 */
package com.zalvavan.pimiwidget.settings;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zalvavan.pimiwidget.R;

import unnamed.ColorPalette;
import unnamed.ColorScheme;
import unnamed.Errors;
import unnamed.ViewFinder;
import unnamed.TextColor;
import unnamed.WidgetPreferences;
import unnamed.WeatherCondition;
import unnamed.WidgetSettings;
import unnamed.WeatherIcons;

public final class WidgetPreviewPreference extends Preference {

  /**
   * The layout resource must contain a preview_container view, which onBindViewHolder looks up.
   * Making the preference unselectable keeps the preview row from reacting to taps.
   */
  public WidgetPreviewPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayoutResource(R.layout.pref_widget_preview);
    setSelectable(false);
  }

  /**
   * Fills one inflated preview. background, iconBg and auxTextSep may be null and are then skipped;
   * the other views are required. Palette methods return color resource IDs, which are resolved
   * through the context.
   */
  public final void applyPreviewColors(ImageView background, ImageView iconBg, ImageView weatherIcon, TextClock dateText, TextView tempText, TextView auxText, TextView auxTextSep, WidgetSettings state) {
    // The icon always shows the MAINLY_CLEAR condition with the flag set to true, whatever the
    // real weather is. Only the stored icon set and icon color vary.
    weatherIcon.setImageResource(
      WeatherIcons.iconRes(WeatherCondition.MAINLY_CLEAR, true, state.iconSet, state.iconColor)
    );

    // The palette is built for the current widget layout, and its lookups also take the text color
    // choice and the color scheme.
    ColorPalette palette = new ColorPalette(state.widgetLayout);
    TextColor textColorChoice = state.textColor;
    ColorScheme colorScheme = state.colorScheme;
  
    // The date text, aux text and separator all share this one color. The temperature text uses a
    // separate textColor lookup below.
    int dateColor = palette.dateColor(textColorChoice, colorScheme);
    Context context = getContext();
    dateText.setTextColor(context.getColor(dateColor));
    auxText.setTextColor(context.getColor(dateColor));

    if (auxTextSep != null) {
      auxTextSep.setTextColor(context.getColor(dateColor));
    }

    int textColor = palette.textColor(textColorChoice, colorScheme);
    tempText.setTextColor(context.getColor(textColor));

    // A null result leaves the background with whatever filter it already had. A non-null value is
    // a color resource ID and is resolved through getColor before it is applied.
    Number backgroundTint = palette.backgroundColor(colorScheme);
    if (backgroundTint != null) {
      int backgroundTintColor = backgroundTint.intValue();
      if (background != null) {
        background.setColorFilter(context.getColor(backgroundTintColor));
      }
    }

    // Follows the same rule as the background tint: null skips the filter, and otherwise the
    // resource ID is resolved to a color.
    Number iconTint = palette.iconTint(colorScheme);
    if (iconTint != null) {
      int iconColor = iconTint.intValue();
      if (iconBg != null) {
        iconBg.setColorFilter(context.getColor(iconColor));
      }
    }

    // Alpha is applied even when the palette gave no background tint.
    if (background != null) {
      background.setImageAlpha(state.backgroundAlpha);
    }

    // Both lines show fixed sample strings from resources rather than real weather data.
    tempText.setText(context.getString(R.string.widget_temp_prev));
    auxText.setText(context.getString(R.string.widget_weather_prev));
  }

  @Override
  public final void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
    super.onBindViewHolder(preferenceViewHolder);
    // itemView is the root inflated from pref_widget_preview and is cast below to FrameLayout.
    View container = preferenceViewHolder.itemView;
    LinearLayout previewContainer = (LinearLayout) ViewFinder.findView(container, R.id.preview_container);
    // Without preview_container nothing is drawn, and the missing ID is reported at the end of the
    // method.
    if (previewContainer != null) {
      FrameLayout root = (FrameLayout) container;
      Context context = getContext();
      LayoutInflater inflater = LayoutInflater.from(context);

      // The system wallpaper's colors can be null, and so can their primary color. In
      // either case the container keeps whatever background it already had.
      WallpaperColors wallpaperColors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
      Color primaryColor = wallpaperColors != null ? wallpaperColors.getPrimaryColor() : null;
      // toArgb packs the wallpaper Color into the ARGB int that setBackgroundColor takes.
      Integer tintColor = primaryColor != null ? Integer.valueOf(primaryColor.toArgb()) : null;

      if (tintColor != null) {
        previewContainer.setBackgroundColor(tintColor.intValue());
      }

      // Clearing first keeps exactly one preview in the container, because the same holder can be
      // bound again, for example after refresh.
      previewContainer.removeAllViews();
      // Settings are read fresh on every bind, so the preview reflects the latest stored choices.
      WidgetSettings state = WidgetPreferences.buildWidgetState(context);
      // The ordinal selects the layout: 0 is classic, 1 is classic with shadow, 2 is modern, 3 is
      // modern with shadow and 4 is solid. Any other value reaches noWhenBranch.
      int style = state.widgetLayout.ordinal();
      View widget;
      switch (style) {
        case 0:
          // Inflating with attachToRoot false gives the view the container's layout params but
          // defers adding it until every lookup has succeeded.
          widget = inflater.inflate(R.layout.widget_classic, previewContainer, false);
          break;
        case 1:
          widget = inflater.inflate(R.layout.widget_classic_shadow, previewContainer, false);
          break;
        case 2:
          widget = inflater.inflate(R.layout.widget_modern, previewContainer, false);
          break;
        case 3:
          widget = inflater.inflate(R.layout.widget_modern_shadow, previewContainer, false);
          break;
        case 4:
          // The solid layout takes its own path. Its root is a FrameLayout, and it must also
          // provide widget_background and widget_icon_background, which are not looked up for the
          // other layouts.
          View solidWidget = inflater.inflate(R.layout.widget_solid, previewContainer, false);

          // Each required child is looked up and checked in turn. The first one missing is
          // reported by its resource name, and the method returns without adding anything to the
          // container.
          LinearLayout alarm = (LinearLayout) ViewFinder.findView(solidWidget, R.id.widget_alarm);
          if (alarm == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_alarm)));
            return;
          }
          ImageView alarmIcon = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_alarm_icon);
          if (alarmIcon == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_alarm_icon)));
            return;
          }
          TextView alarmText = (TextView) ViewFinder.findView(solidWidget, R.id.widget_alarm_text);
          if (alarmText == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_alarm_text)));
            return;
          }
          LinearLayout aux = (LinearLayout) ViewFinder.findView(solidWidget, R.id.widget_aux);
          if (aux == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_aux)));
            return;
          }
          TextView auxText = (TextView) ViewFinder.findView(solidWidget, R.id.widget_aux_text);
          if (auxText == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_aux_text)));
            return;
          }
          ImageView background = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_background);
          if (background == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_background)));
            return;
          }
          LinearLayout birthday = (LinearLayout) ViewFinder.findView(solidWidget, R.id.widget_birthday);
          if (birthday == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_birthday)));
            return;
          }
          ImageView birthdayIcon = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_birthday_icon);
          if (birthdayIcon == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_birthday_icon)));
            return;
          }
          TextView birthdayText = (TextView) ViewFinder.findView(solidWidget, R.id.widget_birthday_text);
          if (birthdayText == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_birthday_text)));
            return;
          }
          TextClock dateText = (TextClock) ViewFinder.findView(solidWidget, R.id.widget_date_text);
          if (dateText == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_date_text)));
            return;
          }
          ImageView iconBg = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_icon_background);
          if (iconBg == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_icon_background)));
            return;
          }
          // The solid root must be a FrameLayout, and it is this cast view that is added to the
          // container later.
          FrameLayout solidGroup = (FrameLayout) solidWidget;
          ImageView syncIcon = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_sync_icon);
          if (syncIcon == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_sync_icon)));
            return;
          }
          TextView tempText = (TextView) ViewFinder.findView(solidWidget, R.id.widget_temp_text);
          if (tempText == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_temp_text)));
            return;
          }
          ImageView warnSvrIcon = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_warn_svr_icon);
          if (warnSvrIcon == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_warn_svr_icon)));
            return;
          }
          ImageView warnXtrIcon = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_warn_xtr_icon);
          if (warnXtrIcon == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_warn_xtr_icon)));
            return;
          }
          LinearLayout weather = (LinearLayout) ViewFinder.findView(solidWidget, R.id.widget_weather);
          if (weather == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_weather)));
            return;
          }
          ImageView weatherIcon = (ImageView) ViewFinder.findView(solidWidget, R.id.widget_weather_icon);
          if (weatherIcon == null) {
            Errors.fail("Missing required view with ID: ".concat(solidWidget.getResources().getResourceName(R.id.widget_weather_icon)));
            return;
          }
          
          // By argument order, widget_background gets the backgroundTint filter and the image alpha,
          // and widget_icon_background gets iconTint.
          applyPreviewColors(background, iconBg, weatherIcon, dateText, tempText, auxText, null, state);
          
          // Adding the view and returning here skips the shared path below, which serves only
          // styles 0 to 3.
          previewContainer.addView(solidGroup);
          return;
        default:
          Errors.noWhenBranch();
          return;
      }

      // Shared checks for styles 0 to 3. They cover the same required IDs as the solid layout,
      // minus the two background views.
      LinearLayout alarm = (LinearLayout) ViewFinder.findView(widget, R.id.widget_alarm);
      if (alarm == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_alarm)));
        return;
      }
      ImageView alarmIcon = (ImageView) ViewFinder.findView(widget, R.id.widget_alarm_icon);
      if (alarmIcon == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_alarm_icon)));
        return;
      }
      TextView alarmText = (TextView) ViewFinder.findView(widget, R.id.widget_alarm_text);
      if (alarmText == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_alarm_text)));
        return;
      }
      LinearLayout aux = (LinearLayout) ViewFinder.findView(widget, R.id.widget_aux);
      if (aux == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_aux)));
        return;
      }
      TextView auxText = (TextView) ViewFinder.findView(widget, R.id.widget_aux_text);
      if (auxText == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_aux_text)));
        return;
      }
      // Only the classic layouts have a separator next to the aux text
      TextView auxTextSep = null;
      // For styles 2 and 3 the separator stays null, and applyPreviewColors then skips it.
      if (style == 0 || style == 1) {
        auxTextSep = (TextView) ViewFinder.findView(widget, R.id.widget_aux_text_sep);
        if (auxTextSep == null) {
          Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_aux_text_sep)));
          return;
        }
      }
      LinearLayout birthday = (LinearLayout) ViewFinder.findView(widget, R.id.widget_birthday);
      if (birthday == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_birthday)));
        return;
      }
      ImageView birthdayIcon = (ImageView) ViewFinder.findView(widget, R.id.widget_birthday_icon);
      if (birthdayIcon == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_birthday_icon)));
        return;
      }
      TextView birthdayText = (TextView) ViewFinder.findView(widget, R.id.widget_birthday_text);
      if (birthdayText == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_birthday_text)));
        return;
      }
      TextClock dateText = (TextClock) ViewFinder.findView(widget, R.id.widget_date_text);
      if (dateText == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_date_text)));
        return;
      }

      // For styles 0 to 3 the inflated root must be a LinearLayout.
      LinearLayout group = (LinearLayout) widget;
      ImageView syncIcon = (ImageView) ViewFinder.findView(widget, R.id.widget_sync_icon);
      
      if (syncIcon == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_sync_icon)));
        return;
      }

      TextView tempText = (TextView) ViewFinder.findView(widget, R.id.widget_temp_text);
      if (tempText == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_temp_text)));
        return;
      }
      ImageView warnSvrIcon = (ImageView) ViewFinder.findView(widget, R.id.widget_warn_svr_icon);
      if (warnSvrIcon == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_warn_svr_icon)));
        return;
      }
      ImageView warnXtrIcon = (ImageView) ViewFinder.findView(widget, R.id.widget_warn_xtr_icon);
      if (warnXtrIcon == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_warn_xtr_icon)));
        return;
      }
      LinearLayout weather = (LinearLayout) ViewFinder.findView(widget, R.id.widget_weather);
      if (weather == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_weather)));
        return;
      }
      ImageView weatherIcon = (ImageView) ViewFinder.findView(widget, R.id.widget_weather_icon);
      if (weatherIcon == null) {
        Errors.fail("Missing required view with ID: ".concat(widget.getResources().getResourceName(R.id.widget_weather_icon)));
        return;
      }

      // Both background views are passed as null, so these layouts get no background filter, icon
      // filter or alpha. For example, style 2 shows no tint even when the palette returns a
      // background color.
      applyPreviewColors(null, null, weatherIcon, dateText, tempText, auxText, auxTextSep, state);
      
      previewContainer.addView(group);
      return;
    }
    // Reached only when preview_container is absent from the bound view.
    Errors.fail("Missing required view with ID: ".concat(container.getResources().getResourceName(R.id.preview_container)));
  }

  /** Draws the preview again after a style setting changed. */
  public final void refresh() {
    // notifyChanged asks the preference list to rebind this item, which runs onBindViewHolder
    // again and rereads the stored settings.
    notifyChanged();
  }
}
