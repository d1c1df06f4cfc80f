package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The wind speed unit chosen under wind_unit_list. AUTO follows the locale's measurement system; the weather
 * screen maps the members by ordinal.
 */
public enum WindUnit {
   AUTO("wind_unit_auto", "Automatic"),
   KMH("wind_unit_kmh", "Kilometres per hour"),
   MS("wind_unit_ms", "Metres per second"),
   MPH("wind_unit_mph", "Miles per hour"),
   KNOT("wind_unit_knot", "Knots");

   public static final WindUnit DEFAULT = AUTO;

   /** Every member in declaration order; callers match a stored key against them. */
   public static final List<WindUnit> entries = Collections.unmodifiableList(Arrays.asList(values()));

   /** The members' titles in the same order, as the list shows them. */
   public static final List<String> titles;

   static {
      List<String> list = new ArrayList<>();
      for (WindUnit member : entries) {
         list.add(member.title);
      }
      titles = Collections.unmodifiableList(list);
   }

   /** Stored under the list's preference key. */
   public final String key;

   public final String title;

   WindUnit(String key, String title) {
      this.key = key;
      this.title = title;
   }
}
