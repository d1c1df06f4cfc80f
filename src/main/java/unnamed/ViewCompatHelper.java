package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets helpers of the edge-to-edge screens. The static methods hand a view's insets listener to
 * androidx; an instance is itself a listener that pads its view's bottom by the system bars, so that the last
 * rows of a scrolling view can be scrolled above the navigation bar.
 */
public final class ViewCompatHelper implements OnApplyWindowInsetsListener {

   public static void setInsetsListener(View view, OnApplyWindowInsetsListener listener) {
      ViewCompat.setOnApplyWindowInsetsListener(view, listener);
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bars.bottom);
      return insets;
   }
}
