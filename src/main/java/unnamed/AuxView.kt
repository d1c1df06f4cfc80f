package unnamed

/** What the widget's aux line shows, as resolved by buildWidgetState. */
enum class AuxView {
    NOTHING, UPDATE_TIME, PLACE_CONDITION, PLACE
}
