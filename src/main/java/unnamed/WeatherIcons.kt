package unnamed

import com.zalvavan.pimiwidget.R

/** The weather icon of a condition, by day or night, in the light or dark colour. */
object WeatherIcons {
    @JvmStatic
    fun iconRes(condition: WeatherCondition, isDay: Boolean, iconTheme: IconTheme, colorMode: ColorMode): Int {
        val light = colorMode == IconColor.LIGHT
        return when (condition.ordinal) {
            0, 1 -> if (isDay) pick(light, R.drawable.ic_wx_clear_day_light, R.drawable.ic_wx_clear_day_dark)
                else pick(light, R.drawable.ic_wx_clear_night_light, R.drawable.ic_wx_clear_night_dark)
            2, 3, 4 -> pick(light, R.drawable.ic_wx_cloudy_light, R.drawable.ic_wx_cloudy_dark)
            5 -> pick(light, R.drawable.ic_wx_fog_light, R.drawable.ic_wx_fog_dark)
            in 6..19, 31, 32, 33 -> pick(light, R.drawable.ic_wx_rain_light, R.drawable.ic_wx_rain_dark)
            in 20..30 -> pick(light, R.drawable.ic_wx_snow_light, R.drawable.ic_wx_snow_dark)
            else -> pick(light, R.drawable.ic_wx_thunder_light, R.drawable.ic_wx_thunder_dark)
        }
    }

    private fun pick(light: Boolean, lightRes: Int, darkRes: Int) = if (light) lightRes else darkRes
}
