package unnamed

import com.zalvavan.pimiwidget.R

/** The aux line choice stored under "aux_view_list"; AUTO lets the widget style decide. */
enum class WidgetOption(@JvmField val key: String, @JvmField val titleRes: Int) {
    AUTO("aux_view_auto", R.string.aux_view_auto),
    PLACE_CONDITION("aux_view_place_condition", R.string.aux_view_place_condition),
    UPDATE_TIME("aux_view_update_time", R.string.aux_view_update_time),
    NOTHING("aux_view_nothing", R.string.aux_view_nothing);

    companion object {
        @JvmField val ENTRIES: List<WidgetOption> = entries
        @JvmField val DEFAULT = AUTO
    }
}
