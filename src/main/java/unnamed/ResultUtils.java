package unnamed;

import android.view.View;

/** The configure screen's and the widget preview's name for {@link ViewFinder#findView}. */
public final class ResultUtils {
   private ResultUtils() {
   }

   public static View findChild(View root, int id) {
      return ViewFinder.findView(root, id);
   }
}
