/*
 * Settings screen that inflates the app preference XML and wires six list preferences:
 * temperature, rain, snow, pressure, wind and app icon style. Each list that is found goes to
 * WeatherMapper.setup with its own entries and titles and three ValueMapper objects. Lists missing
 * from the XML are skipped. When the view is created, the list stops clipping to its padding and
 * an InsetsListener that holds this fragment is attached to the root view.
 */
package com.zalvavan.pimiwidget.settings;

import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;

import com.zalvavan.pimiwidget.R;

import java.lang.invoke.VarHandle;

import unnamed.InsetsListener;
import unnamed.PressureUnit;
import unnamed.RainUnit;
import unnamed.SettingsBaseFragment;
import unnamed.SnowUnit;
import unnamed.ValueMapper;
import unnamed.ViewCompatHelper;
import unnamed.WeatherMapper;
import unnamed.WindUnit;
import unnamed.AppIconStyle;
import unnamed.TempUnitList;

public final class AppSettingsFragment extends SettingsBaseFragment {
   /**
    * Set once in the constructor and returned by getTitleRes.
    */
   public final int titleRes;

   public AppSettingsFragment() {
      this.titleRes = R.string.config_title_settings;
   }

   @Override
   public final int getTitleRes() {
      return this.titleRes;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Lets list rows draw into the padded area instead of being cut off at the padding edge.
      this.listView.setClipToPadding(false);
      final InsetsListener listener = new InsetsListener((byte) 0);
      listener.fragment = this;
      // Orders the write of listener.fragment before the listener is handed over on the next line.
      VarHandle.storeStoreFence();
      ViewCompatHelper.setInsetsListener(view, listener);
   }

   @Override
   public final void onCreatePreferences(String rootKey) {
      this.setPreferencesFromResource(R.xml.pimi_app_prefs, rootKey);
      // findPreference returns null when the XML has no preference with that key, so each setup
      // below is guarded by a null check.
      final ListPreference appIconStyleList = this.findPreference("app_icon_style_list");
      final ListPreference tempList = this.findPreference("temp_list");
      final ListPreference rainUnitList = this.findPreference("rain_unit_list");
      final ListPreference snowUnitList = this.findPreference("snow_unit_list");
      final ListPreference windUnitList = this.findPreference("wind_unit_list");
      final ListPreference pressureUnitList = this.findPreference("pressure_unit_list");
      if (tempList != null) {
         // The first two mappers differ from list to list; the third is built with the same code
         // 22 in every call.
         WeatherMapper.setup(tempList, TempUnitList.entries, TempUnitList.titles, new ValueMapper((byte) 3), new ValueMapper((byte) 6), new ValueMapper((byte) 22));
      }

      if (rainUnitList != null) {
         WeatherMapper.setup(rainUnitList, RainUnit.entries, RainUnit.titles, new ValueMapper((byte) 7), new ValueMapper((byte) 8), new ValueMapper((byte) 22));
      }

      if (snowUnitList != null) {
         WeatherMapper.setup(snowUnitList, SnowUnit.entries, SnowUnit.titles, new ValueMapper((byte) 9), new ValueMapper((byte) 10), new ValueMapper((byte) 22));
      }

      if (pressureUnitList != null) {
         WeatherMapper.setup(pressureUnitList, PressureUnit.entries, PressureUnit.titles, new ValueMapper((byte) 11), new ValueMapper((byte) 0), new ValueMapper((byte) 22));
      }

      if (windUnitList != null) {
         WeatherMapper.setup(windUnitList, WindUnit.entries, WindUnit.titles, new ValueMapper((byte) 1), new ValueMapper((byte) 2), new ValueMapper((byte) 22));
      }

      if (appIconStyleList != null) {
         WeatherMapper.setup(appIconStyleList, AppIconStyle.entries, AppIconStyle.titles, new ValueMapper((byte) 4), new ValueMapper((byte) 5), new ValueMapper((byte) 22));
      }
   }
}
