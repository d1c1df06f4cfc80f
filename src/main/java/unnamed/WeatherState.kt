package unnamed

import kotlinx.serialization.Serializable

/**
 * One forecast as PimiWidgetUtils.fetchProviderData builds it: 15-minute, hourly and daily
 * series (times in epoch milliseconds), the fetch time and the place name. Stored as JSON by
 * WeatherCache.
 */
@Serializable
data class WeatherState(
    val minutelyWeatherCodes: List<WeatherCondition>,
    val minutelyTemperatures: List<Double>,
    val minutelyApparentTemperatures: List<Double>,
    val minutelyUvIndex: List<Double>,
    val minutelyUvIndexClearSky: List<Double>,
    val minutelyWindDirections: List<Double>,
    val minutelyWindSpeeds: List<Double>,
    val minutelyWindGusts: List<Double>,
    val minutelyDewPoints: List<Double>,
    val minutelyRelativeHumidity: List<Double>,
    val minutelyTimes: List<Long>,
    val minutelyIsDay: List<Boolean>,
    val hourlyConditions: List<WeatherCondition>,
    val hourlyTemperatures: List<Double>,
    val hourlyPrecipitationProbability: List<Double>,
    val hourlyRain: List<Double>,
    val hourlyShowers: List<Double>,
    val hourlySnowfall: List<Double>,
    val hourlyRelativeHumidity: List<Double>,
    val hourlyUvIndex: List<Double>,
    val hourlyIsDay: List<Boolean>,
    val warnings: List<WarningLevel>,
    val hourlyTimes: List<Long>,
    val dailyConditions: List<WeatherCondition>,
    val dailyMaxTemps: List<Double>,
    val dailyMinTemps: List<Double>,
    val dailyPrecipitationProbability: List<Double>,
    val dailyRainSum: List<Double>,
    val dailyShowersSum: List<Double>,
    val dailySnowfallSum: List<Double>,
    val dailyRelativeHumidity: List<Double>,
    val dailyUvIndexMax: List<Double>,
    val dailySunrise: List<Long>,
    val dailySunset: List<Long>,
    val dailyTimes: List<Long>,
    val fetchedAt: Long,
    val timezone: String,
    val placeName: String
) {
    /** The index of the 15-minute step that holds the current time; -1 before the first one. */
    fun currentIndex(): Int {
        val now = System.currentTimeMillis()
        return minutelyTimes.indexOfLast { it <= now }
    }
}

typealias WeatherInfo = WeatherState
