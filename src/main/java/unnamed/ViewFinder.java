package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up a view below a layout's root, as generated view bindings do; null when no descendant has the id.
 */
public final class ViewFinder {
   private ViewFinder() {
   }

   public static View findView(View root, int id) {
      if (!(root instanceof ViewGroup)) {
         return null;
      }
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
         View found = group.getChildAt(i).findViewById(id);
         if (found != null) {
            return found;
         }
      }
      return null;
   }
}
