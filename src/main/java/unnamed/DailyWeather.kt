package unnamed

/**
 * The content of a weather card: today's value (a), its unit (b), a detail line (c) and the gauge (d). The sun
 * card takes the sunrise (a), sunset (b) and its gauge (d) under their names.
 */
class DailyWeather(@JvmField val a: String?, @JvmField val b: String?, @JvmField val c: String?, @JvmField val d: WeatherIconSet?) {
    val sunrise get() = a
    val sunset get() = b
    val animation get() = d!!
}
