package unnamed

import kotlinx.serialization.Serializable

/**
 * One forecast as PimiWidgetUtils.fetchProviderData builds it: 15-minute, hourly and daily
 * series (times in epoch milliseconds), the fetch time and the place name. Stored as JSON by
 * WeatherCache.
 */
@Serializable
data class WeatherState(
    @JvmField val minutelyWeatherCodes: List<WeatherCondition>,
    @JvmField val minutelyTemperatures: List<Double>,
    @JvmField val minutelyApparentTemperatures: List<Double>,
    @JvmField val minutelyUvIndex: List<Double>,
    @JvmField val minutelyUvIndexClearSky: List<Double>,
    @JvmField val minutelyWindDirections: List<Double>,
    @JvmField val minutelyWindSpeeds: List<Double>,
    @JvmField val minutelyWindGusts: List<Double>,
    @JvmField val minutelyDewPoints: List<Double>,
    @JvmField val minutelyRelativeHumidity: List<Double>,
    @JvmField val minutelyTimes: List<Long>,
    @JvmField val minutelyIsDay: List<Boolean>,
    @JvmField val hourlyConditions: List<WeatherCondition>,
    @JvmField val hourlyTemperatures: List<Double>,
    @JvmField val hourlyPrecipitationProbability: List<Double>,
    @JvmField val hourlyRain: List<Double>,
    @JvmField val hourlyShowers: List<Double>,
    @JvmField val hourlySnowfall: List<Double>,
    @JvmField val hourlyRelativeHumidity: List<Double>,
    @JvmField val hourlyUvIndex: List<Double>,
    @JvmField val hourlyIsDay: List<Boolean>,
    @JvmField val warnings: List<WarningLevel>,
    @JvmField val hourlyTimes: List<Long>,
    @JvmField val dailyConditions: List<WeatherCondition>,
    @JvmField val dailyMaxTemps: List<Double>,
    @JvmField val dailyMinTemps: List<Double>,
    @JvmField val dailyPrecipitationProbability: List<Double>,
    @JvmField val dailyRainSum: List<Double>,
    @JvmField val dailyShowersSum: List<Double>,
    @JvmField val dailySnowfallSum: List<Double>,
    @JvmField val dailyRelativeHumidity: List<Double>,
    @JvmField val dailyUvIndexMax: List<Double>,
    @JvmField val dailySunrise: List<Long>,
    @JvmField val dailySunset: List<Long>,
    @JvmField val dailyTimes: List<Long>,
    @JvmField val fetchedAt: Long,
    @JvmField val timezone: String,
    @JvmField val placeName: String
) {
    /** The index of the 15-minute step that holds the current time; -1 before the first one. */
    fun currentIndex(): Int {
        val now = System.currentTimeMillis()
        return minutelyTimes.indexOfLast { it <= now }
    }

    /** The hourly lists' entry for now, as [currentIndex] is the quarter-hour lists'. */
    fun currentHourIndex(): Int {
        val now = System.currentTimeMillis()
        return hourlyTimes.indexOfLast { it <= now }
    }
}
