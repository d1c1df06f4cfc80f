package unnamed

/** One row of the weather screen's daily list: icon, day, highest and lowest temperature, rain chance. */
data class DailyForecast(
    val iconRes: Int,
    val day: String,
    val high: String,
    val low: String,
    val probability: String
)
