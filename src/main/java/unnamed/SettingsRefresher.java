package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.TwoStatePreference;
import androidx.work.WorkManager;

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;

/**
 * Brings the weather switch of the widget settings in line with what is stored, each time the screen shows:
 * the location screen may have switched weather off meanwhile. With the device's location and background
 * location withdrawn in the system settings, weather is switched off here and its work cancelled.
 */
public final class SettingsRefresher {
   public final WidgetSettingsFragment fragment;

   public SettingsRefresher(WidgetSettingsFragment fragment) {
      this.fragment = fragment;
   }

   public void refresh() {
      Context context = this.fragment.requireContext();
      SharedPreferences prefs = context.getSharedPreferences(PreferenceNames.getPreferencesName(context), Context.MODE_PRIVATE);
      if (prefs.getBoolean("weather_switch", false) && WidgetPreferences.usesDeviceLocation(context)
            && context.checkSelfPermission(this.fragment.backgroundLocationPermission) == PackageManager.PERMISSION_DENIED) {
         prefs.edit().putBoolean("weather_switch", false).apply();
         WorkManager.getInstance(context).cancelUniqueWork("weather-update-jdoe-pimi-widget");
         PreviewUpdater.redrawWidgets(context);
      }
      TwoStatePreference weatherSwitch = this.fragment.findPreference("weather_switch");
      if (weatherSwitch != null) {
         weatherSwitch.setChecked(prefs.getBoolean("weather_switch", false));
      }
   }
}
