package unnamed;

import android.view.View;

/**
 * Toolbar navigation clicks, one action per kind. Kind 0 is the up arrow of a screen: it goes back, which leaves
 * the screen.
 */
public final class NavigationClickListener implements View.OnClickListener {

   public final int kind;

   public BaseActivity activity;

   public NavigationClickListener(byte kind) {
      this.kind = kind;
   }

   @Override
   public void onClick(View view) {
      switch (kind) {
         case 0:
            activity.getOnBackPressedDispatcher().onBackPressed();
            break;
         default:
            Errors.noWhenBranch();
      }
   }
}
