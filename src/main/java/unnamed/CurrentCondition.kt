package unnamed

/** The current conditions as the widget shows them: temperature text, description and icon. */
class CurrentCondition(@JvmField val text: String, @JvmField val description: String, @JvmField val iconRes: Int)
