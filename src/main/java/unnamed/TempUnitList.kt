package unnamed

/** The temperature unit setting stored under "temp_list"; AUTO follows the locale. */
enum class TempUnitList(@JvmField val key: String) {
    AUTO("temp_unit_auto"),
    CELSIUS("temp_unit_celsius"),
    FAHRENHEIT("temp_unit_fahrenheit");

    companion object {
        @JvmField val ENTRIES: List<TempUnitList> = entries
        @JvmField val DEFAULT = AUTO
    }
}
