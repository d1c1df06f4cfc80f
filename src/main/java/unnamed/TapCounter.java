package unnamed;

import androidx.preference.Preference;

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;

/** Kind 1: a tap on the build number row of the widget settings, counted in the row's state. */
public final class TapCounter implements Preference.OnPreferenceClickListener {
   public TapCount state;
   public WidgetSettingsFragment fragment;
   public final int kind;

   public TapCounter(byte kind) {
      this.kind = kind;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      switch (this.kind) {
         case 1:
            this.state.taps++;
            return true;
         default:
            return Errors.noWhenBranch();
      }
   }
}
