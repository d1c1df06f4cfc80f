package unnamed;

import android.content.Context;

import androidx.preference.Preference;
import androidx.work.ExistingWorkPolicy;

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;

/**
 * Rows of the widget settings. Kind 0: a change of the weather switch. Kind 1: a change of the birthday switch.
 * Kind 2: the summary of the weather icon row. Kind 3: the summary of the widget style row.
 */
public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener, Preference.SummaryProvider<Preference> {
   public WidgetSettingsFragment fragment;
   public Context context;
   public final int kind;

   public PreferenceChangeHandler(byte kind) {
      this.kind = kind;
   }

   @Override
   public boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean enabled = (Boolean) newValue;
      switch (this.kind) {
         case 0:
            if (enabled && WidgetPreferences.usesDeviceLocation(this.context)) {
               // The device's location needs both location permissions; the switch goes on once they are
               // granted.
               this.fragment.requestLocationPermissions(this.context);
               return false;
            }
            if (enabled) {
               PimiWidgetUtils.scheduleUpdate(this.context, RefreshMode.WEATHER_FETCH_THEN_REFRESH, ExistingWorkPolicy.KEEP);
            } else {
               PreviewUpdater.redrawWidgets(this.context);
            }
            return true;
         case 1:
            return this.fragment.handleBirthdaySwitch(enabled);
         default:
            return Errors.noWhenBranch();
      }
   }

   @Override
   public CharSequence provideSummary(Preference preference) {
      switch (this.kind) {
         case 2:
            return this.context.getString(WidgetPreferences.getIconStyle(this.context).titleRes);
         case 3:
            return this.context.getString(WidgetPreferences.getWidgetStyle(this.context).titleRes);
         default:
            return Errors.noWhenBranch();
      }
   }
}
