package unnamed;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.TwoStatePreference;

import com.zalvavan.pimiwidget.settings.RadioPreference;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Fills the choice screens' rows from an enum's entries. */
public final class PreferenceBinder {
   private PreferenceBinder() {
   }

   /**
    * One radio row per entry in the category, the selected one checked. Choosing a row unchecks the others and
    * hands its entry to the listener, which stores it.
    */
   public static void bindCategoryChoices(PreferenceCategory category, List entries, Object selected, Function1 key, Function1 title, Function1 listener) {
      Context context = category.getContext();
      category.removeAll();
      for (Object entry : entries) {
         RadioPreference row = new RadioPreference(context, null);
         row.setKey((String) key.invoke(entry));
         row.setTitle((Integer) title.invoke(entry));
         row.setIconSpaceReserved(false);
         row.setChecked(entry == selected);
         row.setOnPreferenceChangeListener((preference, newValue) -> {
            for (int i = 0; i < category.getPreferenceCount(); i++) {
               Preference other = category.getPreference(i);
               if (other != preference) {
                  ((TwoStatePreference) other).setChecked(false);
               }
            }
            listener.invoke(entry);
            return true;
         });
         category.addPreference(row);
      }
   }

   /**
    * The list's choices are the entries' titles, stored as their keys; with nothing stored yet the default is
    * stored. A choice is stored first and then handed to the listener.
    */
   public static void bindListChoices(ListPreference list, List entries, Object defaultEntry, Function1 key, Function1 title, Function1 listener) {
      Context context = list.getContext();
      CharSequence[] titles = new CharSequence[entries.size()];
      CharSequence[] keys = new CharSequence[entries.size()];
      for (int i = 0; i < entries.size(); i++) {
         titles[i] = context.getString((Integer) title.invoke(entries.get(i)));
         keys[i] = (String) key.invoke(entries.get(i));
      }
      list.setEntries(titles);
      list.setEntryValues(keys);
      if (list.getValue() == null) {
         list.setValue((String) key.invoke(defaultEntry));
      }
      list.setOnPreferenceChangeListener((preference, newValue) -> {
         list.setValue((String) newValue);
         listener.invoke(entries.get(list.findIndexOfValue((String) newValue)));
         return false;
      });
   }
}
