package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/**
 * The per-view state that the view helpers keep, held weakly so that it goes with its view. The screens read it
 * before they hand a view to {@link ViewCompatHelper}.
 */
public final class ViewStateStore {
   private ViewStateStore() {
   }

   public static final WeakHashMap<View, Object> tags = new WeakHashMap<>();
}
