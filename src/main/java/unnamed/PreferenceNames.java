package unnamed;

import android.content.Context;

/**
 * Names the preferences file that the settings screens write and the widget and worker read: the default
 * preferences file of androidx.preference.
 */
public final class PreferenceNames {
   private PreferenceNames() {
   }

   public static String getPreferencesName(Context context) {
      // androidx.preference names its default file so, and keeps the method that says it private
      return context.getPackageName() + "_preferences";
   }
}
