package unnamed

/** The palette of the widget background and text, from the widget colour and theme. */
enum class ColorScheme {
    DYNAMIC, DYNAMIC_DARK, DYNAMIC_LIGHT, NEUTRAL, NEUTRAL_DARK, NEUTRAL_LIGHT
}
