package unnamed

/**
 * The program's update actions, handed to PimiWorker under "key_update_action" by name. The
 * order gives each its unique work name in PimiWidgetUtils.scheduleUpdate.
 */
enum class RefreshMode {
    REFRESH_THEN_FETCH, WEATHER_FETCH_THEN_REFRESH, BIRTHDAY_FETCH_THEN_REFRESH
}
