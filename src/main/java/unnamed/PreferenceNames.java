package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Names the preferences file that the settings screens write and the widget and worker read: the default
 * preferences file of androidx.preference. The callers use four names for it.
 */
public final class PreferenceNames {
   private PreferenceNames() {
   }

   public static String getPreferencesName(Context context) {
      return PreferenceManager.getDefaultSharedPreferencesName(context);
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
