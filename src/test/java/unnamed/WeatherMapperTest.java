package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The weather code mapping: the argument order is code, cloud cover, precipitation probability, visibility, CAPE. */
public class WeatherMapperTest {
    private static WeatherCondition map(int code, double cloudCover, double probability, double visibility, double cape) {
        return WeatherMapper.mapWeatherCode(code, cloudCover, probability, visibility, cape);
    }

    @Test
    public void cloudCoverGradesTheSkyWithinEachCodesLimits() {
        assertEquals(WeatherCondition.CLEAR_SKY, map(3, 20, 50, 20000, 0));
        assertEquals(WeatherCondition.MAINLY_CLEAR, map(3, 50, 50, 20000, 0));
        assertEquals(WeatherCondition.PARTLY_CLOUDY, map(3, 70, 50, 20000, 0));
        assertEquals(WeatherCondition.MOSTLY_CLOUDY, map(3, 89, 50, 20000, 0));
        assertEquals(WeatherCondition.OVERCAST, map(3, 90, 50, 20000, 0));
        assertEquals(WeatherCondition.CLEAR_SKY, map(0, 100, 50, 20000, 0));
        assertEquals(WeatherCondition.MAINLY_CLEAR, map(1, 100, 50, 20000, 0));
        assertEquals(WeatherCondition.MOSTLY_CLOUDY, map(2, 100, 50, 20000, 0));
    }

    @Test
    public void fogRainAndThunderAreGradedDownWhenTheirConditionsAreMissing() {
        // Fog only while visibility is at most 1000 m; otherwise the clouds decide.
        assertEquals(WeatherCondition.FOG, map(45, 100, 0, 1000, 0));
        assertEquals(WeatherCondition.PARTLY_CLOUDY, map(45, 60, 0, 1001, 0));
        // Rain and snow below 30 % probability are only clouds; the sky shows under a broken cover.
        assertEquals(WeatherCondition.RAIN, map(63, 90, 30, 20000, 0));
        assertEquals(WeatherCondition.RAIN_AND_SKY, map(63, 89, 30, 20000, 0));
        assertEquals(WeatherCondition.PARTLY_CLOUDY, map(63, 60, 29, 20000, 0));
        // Thunder needs 500 J/kg CAPE and 40 %; without them it is showers, or clouds below 30 %.
        assertEquals(WeatherCondition.THUNDERSTORM, map(95, 90, 40, 20000, 500));
        assertEquals(WeatherCondition.LIGHT_RAIN_SHOWERS_AND_SKY, map(95, 50, 40, 20000, 499));
        assertEquals(WeatherCondition.LIGHT_RAIN_SHOWERS, map(99, 90, 39, 20000, 2000));
        assertEquals(WeatherCondition.OVERCAST, map(96, 95, 29, 20000, 2000));
        assertEquals(WeatherCondition.HEAVY_THUNDERSTORM, map(99, 50, 80, 20000, 2000));
        assertNull(map(4, 50, 50, 20000, 0));
    }
}
