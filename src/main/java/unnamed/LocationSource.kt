/*
 * Lists the two location sources with their saved keys and titles. DEVICE is the default, and all
 * are stored under "location_source_list".
 */
package unnamed

import com.zalvavan.pimiwidget.R

/** Where the weather location comes from, stored under "location_source_list". */
enum class LocationSource(@JvmField val key: String, @JvmField val titleRes: Int) {
    DEVICE("location_device", R.string.location_source_device),
    FIXED("location_fixed", R.string.location_source_fixed);

    companion object {
        @JvmField val ENTRIES: List<LocationSource> = entries
        @JvmField val DEFAULT = DEVICE
        const val PREF_KEY = "location_source_list"
    }
}
