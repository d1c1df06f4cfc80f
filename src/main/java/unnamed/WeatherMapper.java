package unnamed;

import androidx.preference.ListPreference;

import java.util.List;

/**
 * Fills the settings screens' lists from the program's enums.
 */
public final class WeatherMapper {
   private WeatherMapper() {
   }

   /**
    * Shows each entry under its title and stores its key; titles holds the same titles in entry order, and
    * titleOf gives them per entry. The summary then shows the chosen entry.
    */
   public static <E> void setup(ListPreference list, List<E> entries, List<String> titles, ValueMapper keyOf,
         ValueMapper titleOf, ValueMapper summary) {
      CharSequence[] keys = new CharSequence[entries.size()];
      CharSequence[] names = new CharSequence[entries.size()];
      for (int i = 0; i < keys.length; i++) {
         keys[i] = (CharSequence) keyOf.apply(entries.get(i));
         names[i] = (CharSequence) titleOf.apply(entries.get(i));
      }
      list.setEntries(names);
      list.setEntryValues(keys);
      list.setSummaryProvider(summary);
   }
}
