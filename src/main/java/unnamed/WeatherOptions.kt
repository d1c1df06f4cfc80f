package unnamed

/** How the weather screen shows a forecast, resolved from the app settings by WeatherCollector. */
class WeatherOptions {
    lateinit var iconSet: IconSet
    lateinit var iconColor: IconColor
    lateinit var temperatureUnit: TemperatureUnit
    lateinit var windUnit: WindSpeedUnit
    lateinit var pressureUnit: PressureUnitType
    lateinit var rainUnit: RainUnitType
    lateinit var snowUnit: SnowUnitType
    var showWeather = false
    var usesDeviceLocation = false
}
