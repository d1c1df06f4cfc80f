package unnamed;

import android.content.Context;

/** The widget configuration screens' names for {@link PreferenceNames}' file. */
public final class PrefsName {
   private PrefsName() {
   }

   public static String getName(Context context) {
      return PreferenceNames.getPreferencesName(context);
   }

   public static String getDefaultName(Context context) {
      return PreferenceNames.getPreferencesName(context);
   }
}
