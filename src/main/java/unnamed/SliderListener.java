package unnamed;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;
import com.zalvavan.pimiwidget.settings.SliderPreference;

/**
 * Stores a value the user sets on the slider of {@link SliderPreference} under the preference's key, then tells
 * its change listener.
 */
public final class SliderListener implements Slider.OnChangeListener {
   public SliderPreference owner;

   @Override
   public void onValueChange(Slider slider, float value, boolean fromUser) {
      SliderPreference preference = this.owner;
      int stored = (int) value;
      preference.sliderValue = stored;
      SharedPreferences prefs = preference.getSharedPreferences();
      if (prefs != null && preference.isPersistent() && preference.hasKey()) {
         prefs.edit().putInt(preference.getKey(), stored).apply();
      }
      if (preference.changeListener != null) {
         preference.changeListener.onValueChange(stored);
      }
   }
}
