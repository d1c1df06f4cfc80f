package unnamed

import com.zalvavan.pimiwidget.R

/** The unit temperatures are shown in; the forecast always arrives in Celsius. */
enum class TemperatureUnit(@JvmField val symbolRes: Int) {
    CELSIUS(R.string.unit_celsius),
    FAHRENHEIT(R.string.unit_fahrenheit);

    fun convert(celsius: Double): Double = if (this == CELSIUS) celsius else celsius * 9.0 / 5.0 + 32.0
}
