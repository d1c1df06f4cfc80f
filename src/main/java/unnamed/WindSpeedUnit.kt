package unnamed

import com.zalvavan.pimiwidget.R

/** The unit the weather screen shows wind speeds in; the forecast gives km/h. */
enum class WindSpeedUnit(@JvmField val symbolRes: Int, private val perKmh: Double) {
    KMH(R.string.unit_kmh, 1.0),
    MS(R.string.unit_ms, 1 / 3.6),
    MPH(R.string.unit_mph, 0.621371),
    KNOT(R.string.unit_knot, 0.539957);

    fun convert(kmh: Double) = kmh * perKmh
}
