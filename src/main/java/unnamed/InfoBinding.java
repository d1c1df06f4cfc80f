/*
 * Binds the footer_info layout. bind fails through Errors.fail, naming the resource, when the
 * summary view is missing, and casts the given root to a LinearLayout.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavan.pimiwidget.R;

/** The views of layout footer_info, as a generated view binding holds them. */
public final class InfoBinding {
   public final LinearLayout root;
   public final TextView summary;

   private InfoBinding(LinearLayout root, TextView summary) {
      this.root = root;
      this.summary = summary;
   }

   public static InfoBinding bind(View root) {
      TextView summary = (TextView) ViewFinder.findView(root, R.id.summary);
      if (summary == null) {
         return Errors.fail("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.summary)));
      }
      return new InfoBinding((LinearLayout) root, summary);
   }
}
