/*
 * Each choice pairs the key written to preferences with its title resource; the companion gives
 * Java callers static fields, AUTO as default.
 */
package unnamed

import com.zalvavan.pimiwidget.R

/** The text colour stored under "text_color_list". */
enum class TextColorChoice(@JvmField val key: String, @JvmField val titleRes: Int) {
    AUTO("color_auto", R.string.color_auto),
    LIGHT("color_light", R.string.color_light),
    DARK("color_dark", R.string.color_dark);

    companion object {
        @JvmField val ENTRIES: List<TextColorChoice> = entries
        @JvmField val DEFAULT = AUTO
    }
}
