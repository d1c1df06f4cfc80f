package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/**
 * Lays an activity out edge to edge before its content is set; each screen then pads its views by the window
 * insets. The screens call it by three names.
 */
public final class ThemeApplier {
   private ThemeApplier() {
   }

   public static void applyTheme(ComponentActivity activity) {
      EdgeToEdge.enable(activity);
   }

   public static void apply(ComponentActivity activity) {
      applyTheme(activity);
   }

   public static void v(ComponentActivity activity) {
      applyTheme(activity);
   }
}
