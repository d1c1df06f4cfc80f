package unnamed

/** The text colour buildWidgetState resolves from the stored choice and the wallpaper. */
enum class TextColor {
    LIGHT, DARK, DYNAMIC
}
