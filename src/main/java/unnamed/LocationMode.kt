package unnamed

/** The location the widget's weather uses, as resolved by buildWidgetState. */
enum class LocationMode {
    DEVICE, FIXED
}
