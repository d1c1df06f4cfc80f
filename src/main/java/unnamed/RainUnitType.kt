package unnamed

import com.zalvavan.pimiwidget.R

/** The unit the weather screen shows rain in, from mm, with the decimals it shows. */
enum class RainUnitType(@JvmField val symbolRes: Int, private val perMm: Double, @JvmField val decimals: Int) {
    MM(R.string.unit_mm, 1.0, 1),
    INCH(R.string.unit_inch, 1 / 25.4, 2);

    fun convert(mm: Double) = mm * perMm
}
