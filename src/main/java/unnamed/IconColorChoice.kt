/*
 * Lists the icon colour choices, each with the key it is saved under and its title; AUTO is used
 * when nothing valid is stored.
 */
package unnamed

import com.zalvavan.pimiwidget.R

/** The icon colour stored under "icon_color_list". */
enum class IconColorChoice(@JvmField val key: String, @JvmField val titleRes: Int) {
    AUTO("color_auto", R.string.color_auto),
    LIGHT("color_light", R.string.color_light),
    DARK("color_dark", R.string.color_dark);

    companion object {
        @JvmField val ENTRIES: List<IconColorChoice> = entries
        @JvmField val DEFAULT = AUTO
    }
}
