package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.zalvavan.pimiwidget.settings.PrimarySwitchPreference;

/**
 * The switch of a {@link PrimarySwitchPreference}: a toggle goes through the preference's change listener and
 * is stored only when that accepts it; otherwise the switch goes back to the stored state.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   public PrimarySwitchPreference owner;
   public MaterialSwitch switch_;

   @Override
   public void onCheckedChanged(CompoundButton button, boolean checked) {
      if (this.owner.callChangeListener(checked)) {
         this.owner.setChecked(checked);
         return;
      }
      // Detached while going back, so the reset is not taken for another toggle.
      this.switch_.setOnCheckedChangeListener(null);
      this.switch_.setChecked(this.owner.isChecked());
      this.switch_.setOnCheckedChangeListener(this);
   }
}
