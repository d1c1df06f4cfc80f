package unnamed

/** One row of the weather screen's hourly list: icon, hour, temperature, rain chance and rain amount. */
data class HourlyForecast(
    val iconRes: Int,
    val time: String,
    val temperature: String,
    val probability: String,
    val amount: String
)
