package unnamed

import com.zalvavan.pimiwidget.R

/** The widget theme stored under "widget_theme_list": following the system, dark or light. */
enum class WidgetTheme(@JvmField val key: String, @JvmField val titleRes: Int) {
    AUTO("widget_theme_auto", R.string.widget_theme_auto),
    DARK("widget_theme_dark", R.string.widget_theme_dark),
    LIGHT("widget_theme_light", R.string.widget_theme_light);

    companion object {
        @JvmField val ENTRIES: List<WidgetTheme> = entries
        @JvmField val DEFAULT = AUTO
    }
}
