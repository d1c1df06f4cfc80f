package unnamed

/** The resolved icon colour; the weather icons come in a light and a dark form. */
enum class IconColor {
    LIGHT, DARK
}
