package unnamed

/** The set of weather icons drawn. */
enum class IconSet {
    TWINKLE_SHADOW, FLAT_SKETCH
}
