/*
 * Lists the weather icon styles, each with the key it is saved under and its title; TWINKLE_SHADOW
 * is the default.
 */
package unnamed

import com.zalvavan.pimiwidget.R

/** The weather icon style stored under "icon_style_list". */
enum class IconStyle(@JvmField val key: String, @JvmField val titleRes: Int) {
    TWINKLE_SHADOW("icon_style_twinkle_shadow", R.string.icon_style_twinkle_shadow),
    FLAT_SKETCH("icon_style_flat_sketch", R.string.icon_style_flat_sketch);

    companion object {
        @JvmField val ENTRIES: List<IconStyle> = entries
        @JvmField val DEFAULT = TWINKLE_SHADOW
    }
}
