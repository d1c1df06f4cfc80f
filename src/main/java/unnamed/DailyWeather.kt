package unnamed

/**
 * The content of a weather card: today's value, its unit, a detail line and the gauge. The sun card holds the
 * sunrise time as its value and the sunset time as its unit, with its gauge.
 */
class DailyWeather(@JvmField val value: String?, @JvmField val unit: String?, @JvmField val detail: String?, @JvmField val gauge: WeatherIconSet?)
