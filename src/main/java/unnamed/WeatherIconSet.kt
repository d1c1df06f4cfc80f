package unnamed

/**
 * How a card's gauge is drawn: the background (a), level (b), cover (c) and marker (d) images; the background's
 * (e) and level's (f) colour; the level's height as a share (g) and the marker's rotation in degrees (h); the
 * level's pivot (i) and the marker's x (j) and y (k) offsets in dp. The sun card reads the same under its names,
 * with the level filling across.
 */
class WeatherIconSet(
    @JvmField val a: Int,
    @JvmField val b: Int,
    @JvmField val c: Int,
    @JvmField val d: Int,
    @JvmField val e: Int,
    @JvmField val f: Int,
    @JvmField val g: Float,
    @JvmField val h: Float,
    @JvmField val i: Float,
    @JvmField val j: Float,
    @JvmField val k: Float
) {
    val backgroundIcon get() = a
    val progressIcon get() = b
    val overlayIcon get() = c
    val markerIcon get() = d
    val progressScale get() = g
    val markerOffsetX get() = j
    val markerOffsetY get() = k
}
