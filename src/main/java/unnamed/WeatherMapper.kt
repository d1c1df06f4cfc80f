package unnamed

/** Maps the forecast's weather codes to the conditions the app shows. */
object WeatherMapper {
    @JvmStatic
    fun mapWeatherCode(code: Int, cloudCover: Double, precipitationProbability: Double, visibility: Double, cape: Double): WeatherCondition? =
        unnamed.mapWeatherCode(code, cloudCover, precipitationProbability, visibility, cape)
}
