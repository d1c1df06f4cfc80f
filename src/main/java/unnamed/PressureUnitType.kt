package unnamed

/**
 * The unit the weather screen would show air pressure in. The stored forecast (WeatherState) holds no pressure,
 * so the pressure card shows no value yet.
 */
enum class PressureUnitType {
    HPA, MB, MMHG, INHG
}
