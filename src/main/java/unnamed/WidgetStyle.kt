/*
 * Lists the widget styles, each pairing a stored key with a title string resource; ENTRIES keeps
 * declaration order and CLASSIC is the default.
 */
package unnamed

import com.zalvavan.pimiwidget.R

/** The widget style stored under "widget_style_list". */
enum class WidgetStyle(@JvmField val key: String, @JvmField val titleRes: Int) {
    CLASSIC("widget_style_classic", R.string.widget_style_classic),
    MODERN("widget_style_modern", R.string.widget_style_modern),
    SOLID("widget_style_solid", R.string.widget_style_solid);

    companion object {
        @JvmField val ENTRIES: List<WidgetStyle> = entries
        @JvmField val DEFAULT = CLASSIC
    }
}
