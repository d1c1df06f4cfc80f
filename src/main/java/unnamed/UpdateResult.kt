package unnamed

/** What a redraw found about the weather data: fine, stale (fetch only) or missing (fetch and redraw). */
enum class UpdateResult {
    NO_ACTION_NEEDED, NEEDS_DATA, NEEDS_DATA_AND_REFRESH
}
