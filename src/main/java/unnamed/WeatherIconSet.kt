package unnamed

/**
 * How a card's gauge is drawn: the background, level, cover and marker images; the background's and level's
 * colour; the level's height as a share and the marker's rotation in degrees; the level's pivot and the marker's x
 * and y offsets in dp. The sun card reads the same, with the level filling across.
 */
class WeatherIconSet(
    @JvmField val backgroundIcon: Int,
    @JvmField val levelIcon: Int,
    @JvmField val coverIcon: Int,
    @JvmField val markerIcon: Int,
    @JvmField val backgroundColor: Int,
    @JvmField val levelColor: Int,
    @JvmField val levelScale: Float,
    @JvmField val markerRotation: Float,
    @JvmField val levelPivot: Float,
    @JvmField val markerOffsetX: Float,
    @JvmField val markerOffsetY: Float
)
