package unnamed

import com.zalvavan.pimiwidget.R

/** The unit the weather screen shows snowfall in, from cm, with the decimals it shows. */
enum class SnowUnitType(@JvmField val symbolRes: Int, private val perCm: Double, @JvmField val decimals: Int) {
    CM(R.string.unit_cm, 1.0, 1),
    INCH(R.string.unit_inch, 1 / 2.54, 1);

    fun convert(cm: Double) = cm * perCm
}
