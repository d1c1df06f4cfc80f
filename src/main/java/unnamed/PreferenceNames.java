package unnamed;

import android.content.Context;


/**
 * Names the preferences file that the settings screens write and the widget and worker read: the default
 * preferences file of androidx.preference. The callers use four names for it.
 */
public final class PreferenceNames {
   private PreferenceNames() {
   }

   public static String getPreferencesName(Context context) {
      // The name androidx.preference gives its default file (its own getter is private).
      return context.getPackageName() + "_preferences";
   }

   public static String getFileName(Context context) {
      return getPreferencesName(context);
   }

   public static String fileName(Context context) {
      return getPreferencesName(context);
   }

   public static String defaultName(Context context) {
      return getPreferencesName(context);
   }
}
