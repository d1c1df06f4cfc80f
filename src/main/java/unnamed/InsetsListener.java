package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets listeners of the settings screens, one per kind. Kind 0 sits on a settings fragment's view and
 * pads its list's bottom by the system bars, as {@link ViewCompatHelper} pads a view.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {

   public final int kind;

   public SettingsBaseFragment fragment;

   public InsetsListener(byte kind) {
      this.kind = kind;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      switch (kind) {
         case 0:
            return new ViewCompatHelper().onApplyWindowInsets(fragment.listView, insets);
         default:
            return Errors.noWhenBranch();
      }
   }
}
