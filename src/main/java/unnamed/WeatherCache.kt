package unnamed

import android.content.Context

/** Where the fetched forecast is kept: the stored weather item. */
object WeatherCache {
    @JvmStatic
    suspend fun save(context: Context, state: WeatherState) = WidgetTask.STORE.saveWeather(context, state)
}
