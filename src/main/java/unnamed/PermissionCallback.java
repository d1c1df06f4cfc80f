package unnamed;

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment;

/**
 * The answer to a permission request of the widget settings. Kind 0: a location permission, whose grant leads to
 * the next step of the weather switch's flow. Kind 1: contacts, whose grant switches birthdays on.
 */
public final class PermissionCallback {
   public WidgetSettingsFragment fragment;
   public final int kind;

   public PermissionCallback(byte kind) {
      this.kind = kind;
   }

   public void onResult(boolean granted) {
      switch (this.kind) {
         case 0:
            if (granted) {
               this.fragment.requestLocationPermissions(this.fragment.requireContext());
            }
            return;
         case 1:
            if (granted) {
               this.fragment.handleBirthdaySwitch(true);
            }
            return;
         default:
            Errors.noWhenBranch();
      }
   }
}
