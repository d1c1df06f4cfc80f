package unnamed;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * The app settings lists' mappings, one per kind: each unit enum has a kind giving a member's stored key and
 * one giving its title; kind 22 is the summary every list shows (the title of the chosen entry).
 */
public final class ValueMapper implements Preference.SummaryProvider<ListPreference> {

   public final int kind;

   public ValueMapper(byte kind) {
      this.kind = kind;
   }

   public Object apply(Object value) {
      switch (kind) {
         case 0:
            return ((PressureUnit) value).title;
         case 1:
            return ((WindUnit) value).key;
         case 2:
            return ((WindUnit) value).title;
         case 3:
            return ((TempUnitList) value).key;
         case 4:
            return ((AppIconStyle) value).key;
         case 5:
            return ((AppIconStyle) value).title;
         case 6:
            return ((TempUnitList) value).title;
         case 7:
            return ((RainUnit) value).key;
         case 8:
            return ((RainUnit) value).title;
         case 9:
            return ((SnowUnit) value).key;
         case 10:
            return ((SnowUnit) value).title;
         case 11:
            return ((PressureUnit) value).key;
         case 22:
            return provideSummary((ListPreference) value);
         default:
            return Errors.noWhenBranch();
      }
   }

   @Override
   public CharSequence provideSummary(ListPreference preference) {
      return preference.getEntry();
   }
}
