package unnamed

/** The current condition as the weather screen shows it: its name and icon. */
class CurrentWeather(@JvmField val text: String, @JvmField val iconRes: Int)
