package unnamed

import com.zalvavan.pimiwidget.R

/** The app a tap on the widget's weather opens, stored under "weather_app_list". */
enum class WeatherApp(@JvmField val key: String, @JvmField val packageName: String, @JvmField val titleRes: Int) {
    PIMI("weather_app_pimi", "com.zalvavan.pimiwidget", R.string.weather_app_pimi),
    SYSTEM("weather_app_system", "com.android.weather", R.string.weather_app_system);

    companion object {
        @JvmField val ENTRIES: List<WeatherApp> = entries
        @JvmField val DEFAULT = PIMI
    }
}
