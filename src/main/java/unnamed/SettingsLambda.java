package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * What the choice screens show of an enum entry: its stored key or its title. Kinds 5 and 9: the widget style;
 * 10 and 11: the text colour; 12 and 6: the widget colour; 7 and 8: the widget theme; 13 and 14: the icon style;
 * 15 and 16: the icon colour.
 */
public final class SettingsLambda implements Function1<Object, Object> {
   public final int kind;

   public SettingsLambda(byte kind) {
      this.kind = kind;
   }

   @Override
   public Object invoke(Object entry) {
      switch (this.kind) {
         case 5:
            return ((WidgetStyle) entry).key;
         case 9:
            return ((WidgetStyle) entry).titleRes;
         case 10:
            return ((TextColorChoice) entry).key;
         case 11:
            return ((TextColorChoice) entry).titleRes;
         case 12:
            return ((WidgetColor) entry).key;
         case 6:
            return ((WidgetColor) entry).titleRes;
         case 7:
            return ((WidgetTheme) entry).key;
         case 8:
            return ((WidgetTheme) entry).titleRes;
         case 13:
            return ((IconStyle) entry).key;
         case 14:
            return ((IconStyle) entry).titleRes;
         case 15:
            return ((IconColorChoice) entry).key;
         case 16:
            return ((IconColorChoice) entry).titleRes;
         default:
            return Errors.noWhenBranch();
      }
   }
}
