package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The weather screen's icon style chosen under app_icon_style_list. WIDGET follows the widget's icon style
 * (icon_style_list); the weather screen maps the members by ordinal.
 */
public enum AppIconStyle {
   FLAT_SKETCH("app_icon_style_flat_sketch", "Flat sketch"),
   TWINKLE_SHADOW("app_icon_style_twinkle_shadow", "Twinkle shadow"),
   WIDGET("app_icon_style_widget", "Same as the widget");

   public static final AppIconStyle DEFAULT = WIDGET;

   /** Every member in declaration order; callers match a stored key against them. */
   public static final List<AppIconStyle> entries = Collections.unmodifiableList(Arrays.asList(values()));

   /** The members' titles in the same order, as the list shows them. */
   public static final List<String> titles;

   static {
      List<String> list = new ArrayList<>();
      for (AppIconStyle member : entries) {
         list.add(member.title);
      }
      titles = Collections.unmodifiableList(list);
   }

   /** Stored under the list's preference key. */
   public final String key;

   public final String title;

   AppIconStyle(String key, String title) {
      this.key = key;
      this.title = title;
   }
}
