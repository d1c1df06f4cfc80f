package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pressure unit chosen under pressure_unit_list. AUTO follows the locale's measurement system; the weather
 * screen maps the members by ordinal.
 */
public enum PressureUnit {
   AUTO("pressure_unit_auto", "Automatic"),
   HPA("pressure_unit_hpa", "Hectopascals"),
   MB("pressure_unit_mb", "Millibars"),
   MMHG("pressure_unit_mmhg", "Millimetres of mercury"),
   INHG("pressure_unit_inhg", "Inches of mercury");

   public static final PressureUnit DEFAULT = AUTO;

   /** Every member in declaration order; callers match a stored key against them. */
   public static final List<PressureUnit> entries = Collections.unmodifiableList(Arrays.asList(values()));

   /** The members' titles in the same order, as the list shows them. */
   public static final List<String> titles;

   static {
      List<String> list = new ArrayList<>();
      for (PressureUnit member : entries) {
         list.add(member.title);
      }
      titles = Collections.unmodifiableList(list);
   }

   /** Stored under the list's preference key. */
   public final String key;

   public final String title;

   PressureUnit(String key, String title) {
      this.key = key;
      this.title = title;
   }
}
