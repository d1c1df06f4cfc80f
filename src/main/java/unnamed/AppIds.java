// The theme attribute of Material's dynamic colour overlay, kept in a static int[] as
// com.google.android.material.color.DynamicColors keeps it.
package unnamed;

import com.google.android.material.R;

public final class AppIds {
   public static final int[] ids = new int[] {R.attr.dynamicColorThemeOverlay};
}
