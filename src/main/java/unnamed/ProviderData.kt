/*
 * Decodes the forecast server's JSON answer with kotlinx.serialization into three groups of
 * series, at 15-minute, hourly and daily steps, plus the timezone name. Each group holds one list
 * of numbers per variable beside its own time list. Every value is read as a Double, including
 * times, weather codes and is_day flags, so callers convert what they need. Each @SerialName ties
 * a Kotlin name to the server's key. No property has a default, so an answer lacking any of these
 * keys fails to decode instead of giving empty lists.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The forecast server's answer; every series is named as the variable the query asks for. */
@Serializable
class ProviderData(
    @SerialName("minutely_15") val minutely: Minutely,
    val hourly: Hourly,
    val daily: Daily,
    val timezone: String
) {
    /**
     * Read from the "minutely_15" key. Only this group carries wind speed and direction, dew point
     * and pressure, the last read from "pressure_msl". It has no rain, shower or snowfall amounts.
     */
    @Serializable
    class Minutely(
        val time: List<Double>,
        @SerialName("temperature_2m") val temperature: List<Double>,
        @SerialName("weather_code") val weatherCode: List<Double>,
        @SerialName("cloud_cover") val cloudCover: List<Double>,
        @SerialName("precipitation_probability") val precipitationProbability: List<Double>,
        val visibility: List<Double>,
        val cape: List<Double>,
        @SerialName("is_day") val isDay: List<Double>,
        @SerialName("apparent_temperature") val apparentTemperature: List<Double>,
        @SerialName("wind_direction_10m") val windDirection: List<Double>,
        @SerialName("wind_speed_10m") val windSpeed: List<Double>,
        @SerialName("wind_gusts_10m") val windGusts: List<Double>,
        @SerialName("relative_humidity_2m") val relativeHumidity: List<Double>,
        @SerialName("dew_point_2m") val dewPoint: List<Double>,
        @SerialName("uv_index") val uvIndex: List<Double>,
        @SerialName("uv_index_clear_sky") val uvIndexClearSky: List<Double>,
        @SerialName("pressure_msl") val pressure: List<Double>
    )

    /**
     * Unlike the 15-minute group, this group carries rain, showers and snowfall amounts. It has no
     * wind speed or direction, no dew point and no pressure, so those come only from the finer
     * series.
     */
    @Serializable
    class Hourly(
        val time: List<Double>,
        @SerialName("temperature_2m") val temperature: List<Double>,
        @SerialName("weather_code") val weatherCode: List<Double>,
        @SerialName("is_day") val isDay: List<Double>,
        @SerialName("cloud_cover") val cloudCover: List<Double>,
        @SerialName("uv_index") val uvIndex: List<Double>,
        @SerialName("uv_index_clear_sky") val uvIndexClearSky: List<Double>,
        val visibility: List<Double>,
        @SerialName("apparent_temperature") val apparentTemperature: List<Double>,
        val rain: List<Double>,
        val showers: List<Double>,
        val snowfall: List<Double>,
        @SerialName("precipitation_probability") val precipitationProbability: List<Double>,
        @SerialName("wind_gusts_10m") val windGusts: List<Double>,
        val cape: List<Double>,
        @SerialName("relative_humidity_2m") val relativeHumidity: List<Double>
    )

    /**
     * These series are aggregated per day, and several Kotlin names drop the server's suffix. For
     * example, cloudCover reads "cloud_cover_mean", cape reads "cape_max" and visibility reads
     * "visibility_mean", so the name alone does not say whether a figure is a mean or a maximum.
     * Sunrise and sunset are Doubles, like time.
     */
    @Serializable
    class Daily(
        val time: List<Double>,
        @SerialName("weather_code") val weatherCode: List<Double>,
        @SerialName("temperature_2m_max") val temperatureMax: List<Double>,
        @SerialName("temperature_2m_min") val temperatureMin: List<Double>,
        @SerialName("cloud_cover_mean") val cloudCover: List<Double>,
        @SerialName("cape_max") val cape: List<Double>,
        @SerialName("precipitation_probability_max") val precipitationProbability: List<Double>,
        @SerialName("visibility_mean") val visibility: List<Double>,
        val sunrise: List<Double>,
        val sunset: List<Double>,
        @SerialName("uv_index_max") val uvIndexMax: List<Double>,
        @SerialName("rain_sum") val rainSum: List<Double>,
        @SerialName("showers_sum") val showersSum: List<Double>,
        @SerialName("snowfall_sum") val snowfallSum: List<Double>,
        @SerialName("relative_humidity_2m_mean") val relativeHumidity: List<Double>
    )
}
