package unnamed

import com.zalvavan.pimiwidget.R

/** The widget colour stored under "widget_color_list": the wallpaper's dynamic palette or a neutral one. */
enum class WidgetColor(@JvmField val key: String, @JvmField val titleRes: Int) {
    DYNAMIC("widget_color_dynamic", R.string.widget_color_dynamic),
    NEUTRAL("widget_color_neutral", R.string.widget_color_neutral);

    companion object {
        @JvmField val ENTRIES: List<WidgetColor> = entries
        @JvmField val DEFAULT = DYNAMIC
    }
}
