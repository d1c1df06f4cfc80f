/*
 * Acts both as the coroutine body that the weather screen launches and as the flow collector for
 * its view model's state. invoke casts owner to WeatherActivity and collects the state flow with
 * this same object, so every value ends up in emit. Each emit rereads the stored settings and the
 * locale, turns them into a WeatherOptions, maps the state through WeatherMapper and then either
 * fills the no-data panel or binds every content view. owner must be set, as the secondary
 * constructor does, before invoke or emit runs, because both cast it without a null check.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.ui.WeatherActivity
import kotlinx.coroutines.CoroutineScope

// Collects the weather screen's view model state and draws each value on the screen.

class WeatherCollector(val kind: Byte) : Collector<Any?>, suspend (CoroutineScope) -> Unit {
    /** The WeatherActivity whose screen each emitted state is drawn on; a wrong type fails with ClassCastException on the first emit. */
    var owner: Any? = null

    /** The weather screen's coroutine: every forecast its view model gives is drawn by emit. */
    constructor(activity: WeatherActivity, completion: Any?, kind: Byte) : this(kind) {
        // Setting owner here is what lets invoke and emit reach the screen; the completion
        // argument is not stored.
        owner = activity
    }

    /**
     * Runs as the coroutine body. It does not return while the activity's lifecycle is active,
     * because repeatOnLifecycle suspends until the lifecycle is destroyed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Collected anew at each start, so the screen is drawn again with the settings changed meanwhile.
        val activity = owner as WeatherActivity
        // Collection is cancelled whenever the activity drops below STARTED and restarts on the
        // next start, so a stopped screen receives no emits.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            (activity.viewModelHolder.value as WeatherViewModel).state.collect(this@WeatherCollector)
        }
    }

    /**
     * Every kind value takes the single else branch below. Each call does the full work of reading
     * settings, resolving units, mapping and binding.
     */
    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            else -> {
                // A null state is allowed and leads to the no-data panel, while any other type
                // fails here with ClassCastException.
                val snapshot = value as WeatherState?
                val activity = owner as WeatherActivity
                // The preference file name comes from PreferenceNames and is read on each emit, so
                // a setting changed while the screen was stopped takes effect on the next value.
                val prefs = activity.getSharedPreferences(PreferenceNames.getPreferencesName(activity), Context.MODE_PRIVATE)
                // A missing key (null) or a stored string that matches no entry's key falls back
                // to AppIconStyle.DEFAULT. The rain, snow, wind and pressure lookups below follow
                // the same rule.
                val selectedIconStyle = prefs.getString("app_icon_style_list", null).let { key ->
                    AppIconStyle.entries.firstOrNull { it.key == key } ?: AppIconStyle.DEFAULT
                }
                // The raw temperature setting is turned into a unit by resolveTemperatureUnit
                // further down.
                val temperaturePreference = WidgetPreferences.getTemperatureSetting(activity)
                val rainUnit = prefs.getString("rain_unit_list", null).let { key ->
                    RainUnit.entries.firstOrNull { it.key == key } ?: RainUnit.DEFAULT
                }
                val snowUnit = prefs.getString("snow_unit_list", null).let { key ->
                    SnowUnit.entries.firstOrNull { it.key == key } ?: SnowUnit.DEFAULT
                }
                val windUnit = prefs.getString("wind_unit_list", null).let { key ->
                    WindUnit.entries.firstOrNull { it.key == key } ?: WindUnit.DEFAULT
                }
                val pressureUnit = prefs.getString("pressure_unit_list", null).let { key ->
                    PressureUnit.entries.firstOrNull { it.key == key } ?: PressureUnit.DEFAULT
                }

                // Ordinals 0 and 1 pick a theme directly, and ordinal 2 follows getIconStyle with
                // the mapping crossed (0 gives TWINKLE_SHADOW, 1 gives FLAT_SKETCH). These
                // mappings depend on enum declaration order, so reordering entries changes the
                // result. An unknown ordinal throws before the screen is touched.
                val iconSetMapped = when (selectedIconStyle.ordinal) {
                    0 -> IconSet.FLAT_SKETCH
                    1 -> IconSet.TWINKLE_SHADOW
                    2 -> {
                        when (WidgetPreferences.getIconStyle(activity).ordinal) {
                            0 -> IconSet.TWINKLE_SHADOW
                            1 -> IconSet.FLAT_SKETCH
                            else -> {
                                Errors.noWhenBranch<Unit>()
                                return
                            }
                        }
                    }
                    else -> {
                        Errors.noWhenBranch<Unit>()
                        return
                    }
                }

                // uiMode and UI_MODE_NIGHT_MASK keeps the night bits, compared with UI_MODE_NIGHT_YES.
                // So an undefined mode (0) or explicit day (16) both count as not night.
                val isNightMode = (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                // Night mode gives light icons and day gives dark ones. For example, uiMode 33
                // masked with 48 leaves 32, which equals UI_MODE_NIGHT_YES, so LIGHT is chosen.
                val iconColorMapped = if (isNightMode) IconColor.LIGHT else IconColor.DARK
                val temperatureUnit = WidgetPreferences.resolveTemperatureUnit(temperaturePreference)

                // Wind ordinal 0 defers to the locale's measurement system, and ordinals 1 to 4
                // name a unit directly. Any other ordinal reaches noWhenBranch and the return
                // after it, so this emit leaves the screen as it was.
                val windSpeedUnit = when (windUnit.ordinal) {
                    0 -> {
                        // The locale is read fresh on each emit. Measurement ordinal 0 gives KMH,
                        // while both 1 and 2 give MPH.
                        when (WidgetLogger.measurementSystem(LocaleHolder.locale).ordinal) {
                            0 -> WindSpeedUnit.KMH
                            1 -> WindSpeedUnit.MPH
                            2 -> WindSpeedUnit.MPH
                            else -> {
                                Errors.noWhenBranch<Unit>()
                                return
                            }
                        }
                    }
                    1 -> WindSpeedUnit.KMH
                    2 -> WindSpeedUnit.MS
                    3 -> WindSpeedUnit.MPH
                    4 -> WindSpeedUnit.KNOT
                    else -> {
                        Errors.noWhenBranch<Unit>()
                        return
                    }
                }

                // Pressure follows the same scheme, but measurement ordinal 2 gives MB here, not
                // the imperial unit. For example, a pressure ordinal of 0 with measurement ordinal
                // 1 resolves to INHG.
                val pressureUnitMapped = when (pressureUnit.ordinal) {
                    0 -> {
                        when (WidgetLogger.measurementSystem(LocaleHolder.locale).ordinal) {
                            0 -> PressureUnitType.HPA
                            1 -> PressureUnitType.INHG
                            2 -> PressureUnitType.MB
                            else -> {
                                Errors.noWhenBranch<Unit>()
                                return
                            }
                        }
                    }
                    1 -> PressureUnitType.HPA
                    2 -> PressureUnitType.MB
                    3 -> PressureUnitType.MMHG
                    4 -> PressureUnitType.INHG
                    else -> {
                        Errors.noWhenBranch<Unit>()
                        return
                    }
                }

                // For rain, only measurement ordinal 1 yields inches, while ordinals 0 and 2 both
                // yield MM.
                val rainUnitMapped = when (rainUnit.ordinal) {
                    0 -> {
                        when (WidgetLogger.measurementSystem(LocaleHolder.locale).ordinal) {
                            0 -> RainUnitType.MM
                            1 -> RainUnitType.INCH
                            2 -> RainUnitType.MM
                            else -> {
                                Errors.noWhenBranch<Unit>()
                                return
                            }
                        }
                    }
                    1 -> RainUnitType.MM
                    2 -> RainUnitType.INCH
                    else -> {
                        Errors.noWhenBranch<Unit>()
                        return
                    }
                }

                // Snow mirrors rain: measurement ordinal 1 gives INCH, and ordinals 0 and 2 give
                // CM.
                val snowUnitMapped = when (snowUnit.ordinal) {
                    0 -> {
                        when (WidgetLogger.measurementSystem(LocaleHolder.locale).ordinal) {
                            0 -> SnowUnitType.CM
                            1 -> SnowUnitType.INCH
                            2 -> SnowUnitType.CM
                            else -> {
                                Errors.noWhenBranch<Unit>()
                                return
                            }
                        }
                    }
                    1 -> SnowUnitType.CM
                    2 -> SnowUnitType.INCH
                    else -> {
                        Errors.noWhenBranch<Unit>()
                        return
                    }
                }

                // An unset switch reads as false, so a fresh install lands on the weather-off
                // panel.
                val showWeather = prefs.getBoolean("weather_switch", false)
                val usesDeviceLocation = WidgetPreferences.usesDeviceLocation(activity)

                // A new options object is built on every emit and carries all the resolved
                // settings into WeatherMapper.
                val formattingOptions = WeatherOptions().also {
                    it.iconSet = iconSetMapped
                    it.iconColor = iconColorMapped
                    it.temperatureUnit = temperatureUnit
                    it.windUnit = windSpeedUnit
                    it.pressureUnit = pressureUnitMapped
                    it.rainUnit = rainUnitMapped
                    it.snowUnit = snowUnitMapped
                    it.showWeather = showWeather
                    it.usesDeviceLocation = usesDeviceLocation
                }

                // The mapper runs only for a non-null state. A null state leaves presentation
                // null, which the next branch treats like missing data.
                val presentation = if (snapshot != null) WeatherMapper.map(activity, snapshot, formattingOptions) else null
                val container = activity.binding

                // With weather off, the off message shows and retry is INVISIBLE, which keeps its
                // layout space. With weather on but no data, a retry button is offered. Both paths
                // hide content and show the no-data panel, then return before anything else is bound.
                if (!showWeather || presentation == null) {
                    if (showWeather) {
                        container.noDataTitle.setText(activity.getString(R.string.app_text_no_data))
                        container.noDataInfo.setText(activity.getString(R.string.app_text_check_connection))
                        container.retryButton.setText(activity.getString(R.string.app_text_button_try_again))
                        container.retryButton.setVisibility(View.VISIBLE)
                        // A new ActivityClickListener of kind 2 is created per emit and holds the
                        // activity.
                        container.retryButton.setOnClickListener(ActivityClickListener(2).also { it.activity = activity })
                    } else {
                        container.noDataTitle.setText(activity.getString(R.string.app_text_weather_off))
                        container.noDataInfo.setText(activity.getString(R.string.app_text_enable_in_settings))
                        container.retryButton.setVisibility(View.INVISIBLE)
                    }
                    container.content.setVisibility(View.GONE)
                    container.noDataPanel.setVisibility(View.VISIBLE)
                    return
                }

                val currentWeather = presentation.current
                val hourlyForecasts = presentation.hourly
                val dailyForecasts = presentation.daily
                // A mapped presentation can still be too thin to draw. For example, 4 hourly
                // entries, 2 daily entries or no current entry all bring back the same retry panel
                // as missing data.
                if (currentWeather == null || hourlyForecasts.size < 5 || dailyForecasts.size < 3) {
                    container.noDataTitle.setText(activity.getString(R.string.app_text_no_data))
                    container.noDataInfo.setText(activity.getString(R.string.app_text_check_connection))
                    container.retryButton.setText(activity.getString(R.string.app_text_button_try_again))
                    container.retryButton.setVisibility(View.VISIBLE)
                    container.retryButton.setOnClickListener(ActivityClickListener(2).also { it.activity = activity })
                    container.content.setVisibility(View.GONE)
                    container.noDataPanel.setVisibility(View.VISIBLE)
                    return
                }

                // The place bar icon shows whether the forecast is for the device location or a
                // chosen place.
                container.placeBar.setText(presentation.locationName)
                container.placeBar.setNavigationIcon(if (usesDeviceLocation) R.drawable.ic_my_location else R.drawable.ic_location)

                // The condition text and icon come from the current entry, while the temperature,
                // feels-like and range strings come from the presentation itself.
                container.currentWeather.conditionText.setText(currentWeather.text)
                container.currentWeather.conditionIcon.setImageResource(currentWeather.iconRes)
                container.currentWeather.temperatureText.setText(presentation.temperature)
                container.currentWeather.feelsLikeText.setText(presentation.feelsLike)
                container.currentWeather.rangeText.setText(presentation.range)

                // The activity's adapters receive the lists that passed the size check above.
                activity.hourlyAdapter.submitList(
                    if (hourlyForecasts.isEmpty()) {
                        listOf(HourlyForecast(0, "––", "––", "––", "––"))
                    } else {
                        hourlyForecasts
                    }
                )
                activity.dailyAdapter.submitList(
                    if (dailyForecasts.isEmpty()) {
                        listOf(DailyForecast(0, "––", "––", "––", "––"))
                    } else {
                        dailyForecasts
                    }
                )

                val windTitle = activity.getString(R.string.app_text_title_wind)
                val northLabel = activity.getString(R.string.north)
                // The wind card gets only one scale label (north), and the second label is null.
                activity.bindWeatherCard(container.windCard, windTitle, northLabel, null, presentation.wind, false)

                val humidityTitle = activity.getString(R.string.app_text_humidity)
                val humidityMax = activity.getString(R.string.hundred)
                val humidityMin = activity.getString(R.string.zero)
                // Humidity is labelled 100 at the top and 0 at the bottom, and the UV card below
                // uses 11+ and 0.
                activity.bindWeatherCard(container.humidityCard, humidityTitle, humidityMax, humidityMin, presentation.humidity, false)

                val uvTitle = activity.getString(R.string.app_text_uv_index)
                val uvMax = activity.getString(R.string.eleven_plus)
                val uvMin = activity.getString(R.string.zero)
                activity.bindWeatherCard(container.uvCard, uvTitle, uvMax, uvMin, presentation.uvIndex, false)

                val pressureTitle = activity.getString(R.string.app_text_pressure)
                val pressureMax = activity.getString(R.string.app_text_pressure_high)
                val pressureMin = activity.getString(R.string.app_text_pressure_low)
                // Of the four cards, only the pressure card passes true as the last argument.
                activity.bindWeatherCard(container.pressureCard, pressureTitle, pressureMax, pressureMin, presentation.pressure, true)

                // The sun card is shown only when sun times exist. When sunTimes is present, its
                // gauge must be non-null, or the line below throws NullPointerException.
                val sunTimes = presentation.sunTimes
                if (sunTimes != null) {
                    val sunGauge = sunTimes.gauge!!
                    container.sunCard.title.setText(activity.getString(R.string.app_text_sunset_sunrise))
                    container.sunCard.sunriseLabel.setText(activity.getString(R.string.app_text_sunrise))
                    // The sunrise text is carried in value and the sunset text in unit.
                    container.sunCard.sunriseValue.setText(sunTimes.value)
                    container.sunCard.sunsetLabel.setText(activity.getString(R.string.app_text_sunset))
                    container.sunCard.sunsetValue.setText(sunTimes.unit)
                    container.sunCard.morningLabel.setText(activity.getString(R.string.app_text_morning))
                    container.sunCard.eveningLabel.setText(activity.getString(R.string.app_text_evening))
                    // The four gauge images are stacked layers; only the level layer is scaled and
                    // only the marker layer is moved.
                    container.sunCard.gauge.icon1.setImageResource(sunGauge.backgroundIcon)
                    container.sunCard.gauge.icon2.setImageResource(sunGauge.levelIcon)
                    container.sunCard.gauge.icon3.setImageResource(sunGauge.coverIcon)
                    container.sunCard.gauge.icon4.setImageResource(sunGauge.markerIcon)
                    // A pivot of 0 makes scaleX grow from the left edge, so levelScale fills
                    // the bar from the left instead of around its center.
                    container.sunCard.gauge.icon2.setPivotX(0f)
                    // A levelScale of 0.5 with the left pivot covers the left half of the bar.
                    container.sunCard.gauge.icon2.setScaleX(sunGauge.levelScale)
                    // offsets are in dp
                    container.sunCard.gauge.icon4.setTranslationX(activity.resources.displayMetrics.density * sunGauge.markerOffsetX)
                    // Converting dp to pixels: with density 2.0, a marker offset of 12 moves the
                    // marker 24 px.
                    container.sunCard.gauge.icon4.setTranslationY(activity.resources.displayMetrics.density * sunGauge.markerOffsetY)
                    container.sunCard.container.setVisibility(View.VISIBLE)
                } else {
                    // GONE rather than INVISIBLE frees the card's space in the layout.
                    container.sunCard.container.setVisibility(View.GONE)
                }

                // Each button gets a fresh listener that holds this presentation, so clicks act on
                // the latest bound data. Listener kinds 0 to 3 follow the WeatherMetric order.
                container.hourlyDetails.rainButton.setOnClickListener(
                    ClickListener(0).also { it.activity = activity; it.weather = presentation }
                )
                // The snow, humidity and UV buttons get kinds 1, 2 and 3 in the same way as rain's
                // kind 0.
                container.hourlyDetails.snowButton.setOnClickListener(
                    ClickListener(1).also { it.activity = activity; it.weather = presentation }
                )
                container.hourlyDetails.humidityButton.setOnClickListener(
                    ClickListener(2).also { it.activity = activity; it.weather = presentation }
                )
                container.hourlyDetails.uvIndexButton.setOnClickListener(
                    ClickListener(3).also { it.activity = activity; it.weather = presentation }
                )

                // The activity's stored selectedMetric is passed in, so the metric picked before a
                // new value arrives stays on screen with the fresh data.
                activity.showMetricDetails(presentation, activity.selectedMetric)

                // Content is revealed and the no-data panel hidden only at the end, after every
                // view has been bound for this value.
                container.content.setVisibility(View.VISIBLE)
                container.noDataPanel.setVisibility(View.GONE)
            }
        }
    }
}
