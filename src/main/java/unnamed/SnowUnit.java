package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The snow unit chosen under snow_unit_list. AUTO follows the locale's measurement system; the weather screen
 * maps the members by ordinal.
 */
public enum SnowUnit {
   AUTO("snow_unit_auto", "Automatic"),
   CM("snow_unit_cm", "Centimetres"),
   INCH("snow_unit_inch", "Inches");

   public static final SnowUnit DEFAULT = AUTO;

   /** Every member in declaration order; callers match a stored key against them. */
   public static final List<SnowUnit> entries = Collections.unmodifiableList(Arrays.asList(values()));

   /** The members' titles in the same order, as the list shows them. */
   public static final List<String> titles;

   static {
      List<String> list = new ArrayList<>();
      for (SnowUnit member : entries) {
         list.add(member.title);
      }
      titles = Collections.unmodifiableList(list);
   }

   /** Stored under the list's preference key. */
   public final String key;

   public final String title;

   SnowUnit(String key, String title) {
      this.key = key;
      this.title = title;
   }
}
