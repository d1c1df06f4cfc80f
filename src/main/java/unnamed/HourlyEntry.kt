package unnamed

/**
 * One bar of the hourly data bar: hour, value text, bar height as a share of the day's highest value (0 to 1),
 * bar colour (0: the theme's), the hour's weather icon (0: none) and what the bar says to a screen reader.
 */
data class HourlyEntry(
    val time: String,
    val value: String,
    val level: Double,
    val color: Int,
    val iconRes: Int,
    val description: String
)
