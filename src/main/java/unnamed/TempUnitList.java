package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The temperature unit chosen under temp_list. AUTO follows the format locale
 * (WidgetPreferences.resolveTemperatureUnit); the others force one unit.
 */
public enum TempUnitList {
   AUTO("temp_unit_auto", "Automatic"),
   CELSIUS("temp_unit_celsius", "Celsius"),
   FAHRENHEIT("temp_unit_fahrenheit", "Fahrenheit");

   public static final TempUnitList DEFAULT = AUTO;

   /** Every member in declaration order; callers match a stored key against them. */
   public static final List<TempUnitList> entries = Collections.unmodifiableList(Arrays.asList(values()));

   /** The members' titles in the same order, as the list shows them. */
   public static final List<String> titles;

   static {
      List<String> list = new ArrayList<>();
      for (TempUnitList member : entries) {
         list.add(member.title);
      }
      titles = Collections.unmodifiableList(list);
   }

   /** Stored under the list's preference key. */
   public final String key;

   public final String title;

   TempUnitList(String key, String title) {
      this.key = key;
      this.title = title;
   }
}
