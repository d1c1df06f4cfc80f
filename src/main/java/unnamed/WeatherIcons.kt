package unnamed

import com.zalvavan.pimiwidget.R

/** The weather icon of a condition, by day or night, in the icon set's light or dark colour. */
object WeatherIcons {
    /** Each set's icons as light and dark pairs: clear day, clear night, cloudy, fog, rain, snow, thunder. */
    private val TWINKLE = intArrayOf(
        R.drawable.ic_wx_clear_day_light, R.drawable.ic_wx_clear_day_dark,
        R.drawable.ic_wx_clear_night_light, R.drawable.ic_wx_clear_night_dark,
        R.drawable.ic_wx_cloudy_light, R.drawable.ic_wx_cloudy_dark,
        R.drawable.ic_wx_fog_light, R.drawable.ic_wx_fog_dark,
        R.drawable.ic_wx_rain_light, R.drawable.ic_wx_rain_dark,
        R.drawable.ic_wx_snow_light, R.drawable.ic_wx_snow_dark,
        R.drawable.ic_wx_thunder_light, R.drawable.ic_wx_thunder_dark)
    private val SKETCH = intArrayOf(
        R.drawable.ic_wx_sketch_clear_day_light, R.drawable.ic_wx_sketch_clear_day_dark,
        R.drawable.ic_wx_sketch_clear_night_light, R.drawable.ic_wx_sketch_clear_night_dark,
        R.drawable.ic_wx_sketch_cloudy_light, R.drawable.ic_wx_sketch_cloudy_dark,
        R.drawable.ic_wx_sketch_fog_light, R.drawable.ic_wx_sketch_fog_dark,
        R.drawable.ic_wx_sketch_rain_light, R.drawable.ic_wx_sketch_rain_dark,
        R.drawable.ic_wx_sketch_snow_light, R.drawable.ic_wx_sketch_snow_dark,
        R.drawable.ic_wx_sketch_thunder_light, R.drawable.ic_wx_sketch_thunder_dark)

    @JvmStatic
    fun iconRes(condition: WeatherCondition, isDay: Boolean, iconSet: IconSet, iconColor: IconColor): Int {
        val icon = when (condition.ordinal) {
            0, 1 -> if (isDay) 0 else 1
            2, 3, 4 -> 2
            5 -> 3
            in 6..19, 31, 32, 33 -> 4
            in 20..30 -> 5
            else -> 6
        }
        val icons = if (iconSet == IconSet.FLAT_SKETCH) SKETCH else TWINKLE
        return icons[icon * 2 + if (iconColor == IconColor.LIGHT) 0 else 1]
    }
}
