package unnamed;

import android.content.Context;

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

   /**
    * Maps a forecast weather code to the condition the app shows; null for a code it does not know. The
    * fetch passes the cloud cover, then the precipitation probability (%), visibility (m) and CAPE (J/kg).
    */
   public static WeatherCondition mapWeatherCode(int code, double cloudCover, double probability, double visibility,
         double cape) {
      boolean isOvercast = cloudCover >= 90.0;
      boolean isUnlikely = probability < 30.0;
      boolean isClearView = visibility > 1000.0;
      boolean isWeakStorm = cape < 500.0 || probability < 40.0;

      // The branch order matters: an unlikely code 63 becomes 1138 and is then graded by cloud cover
      // alone, so 60% cover gives PARTLY_CLOUDY.
      int adjustedCode;
      if (code >= 45 && code <= 48 && isClearView) {
         adjustedCode = 1138;
      } else if (code >= 53 && code <= 86 && isUnlikely) {
         adjustedCode = 1138;
      } else if (code >= 95 && code <= 99 && isWeakStorm) {
         // Thunderstorm codes 95..99 with a CAPE below 500 or a probability below 40% become 237, or
         // 1138 when also below 30%.
         adjustedCode = isUnlikely ? 1138 : 237;
      } else {
         adjustedCode = code;
      }

      switch (adjustedCode) {
         // Code 0 is always CLEAR_SKY and code 1 never goes past MAINLY_CLEAR. Code 2 stops at
         // MOSTLY_CLOUDY. Codes 3, 51 and 1138 follow cloud cover alone.
         case 0: case 1: case 2: case 3: case 51: case 1138:
            if (adjustedCode == 0 || cloudCover <= 20.0) return WeatherCondition.CLEAR_SKY;
            if (adjustedCode == 1 || cloudCover <= 50.0) return WeatherCondition.MAINLY_CLEAR;
            if (cloudCover <= 70.0) return WeatherCondition.PARTLY_CLOUDY;
            if (adjustedCode == 2 || cloudCover < 90.0) return WeatherCondition.MOSTLY_CLOUDY;
            return WeatherCondition.OVERCAST;
         case 45: case 48: return WeatherCondition.FOG;
         case 53: case 55: return isOvercast ? WeatherCondition.DRIZZLE : WeatherCondition.DRIZZLE_AND_SKY;
         case 56: case 57: return WeatherCondition.FREEZING_DRIZZLE;
         case 61: return isOvercast ? WeatherCondition.LIGHT_RAIN : WeatherCondition.LIGHT_RAIN_AND_SKY;
         case 63: return isOvercast ? WeatherCondition.RAIN : WeatherCondition.RAIN_AND_SKY;
         case 65: return isOvercast ? WeatherCondition.HEAVY_RAIN : WeatherCondition.HEAVY_RAIN_AND_SKY;
         case 66: return WeatherCondition.LIGHT_FREEZING_RAIN;
         case 67: return WeatherCondition.FREEZING_RAIN;
         case 71: return isOvercast ? WeatherCondition.LIGHT_SNOW : WeatherCondition.LIGHT_SNOW_AND_SKY;
         case 73: return isOvercast ? WeatherCondition.SNOW : WeatherCondition.SNOW_AND_SKY;
         case 75: return isOvercast ? WeatherCondition.HEAVY_SNOW : WeatherCondition.HEAVY_SNOW_AND_SKY;
         case 77: return WeatherCondition.SNOW_GRAINS;
         case 80: case 237: return isOvercast ? WeatherCondition.LIGHT_RAIN_SHOWERS : WeatherCondition.LIGHT_RAIN_SHOWERS_AND_SKY;
         case 81: return isOvercast ? WeatherCondition.RAIN_SHOWERS : WeatherCondition.RAIN_SHOWERS_AND_SKY;
         case 82: return isOvercast ? WeatherCondition.HEAVY_RAIN_SHOWERS : WeatherCondition.HEAVY_RAIN_SHOWERS_AND_SKY;
         case 85: return isOvercast ? WeatherCondition.LIGHT_SNOW_SHOWERS : WeatherCondition.LIGHT_SNOW_SHOWERS_AND_SKY;
         case 86: return isOvercast ? WeatherCondition.HEAVY_SNOW_SHOWERS : WeatherCondition.HEAVY_SNOW_SHOWERS_AND_SKY;
         case 95: case 96: return isOvercast ? WeatherCondition.THUNDERSTORM : WeatherCondition.THUNDERSTORM_AND_SKY;
         case 99: return WeatherCondition.HEAVY_THUNDERSTORM;
         default: return null;
      }
   }

   /** A stored forecast as the weather screen shows it, with the units and icons the options say. */
   public static ForecastDetails map(Context context, WeatherState state, WeatherOptions options) {
      return ForecastDetails.build(context, state, options);
   }
}
