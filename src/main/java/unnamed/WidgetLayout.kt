package unnamed

/** The five widget layouts, in the order of their layout files. */
enum class WidgetLayout {
    CLASSIC, CLASSIC_SHADOW, MODERN, MODERN_SHADOW, SOLID
}
