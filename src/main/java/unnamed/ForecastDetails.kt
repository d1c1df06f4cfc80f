/*
 * Turns a stored WeatherState and the user's WeatherOptions into the display-ready text, icons and
 * gauge settings of the weather screen. build picks three positions first: the current 15-minute
 * step, the last hour at or before now and the last day at or before now. The current conditions
 * and cards read the step, the hourly rows start at the hour, and the daily rows and today's
 * figures start at the day. One filtered list of hours, with its time labels, drives both the
 * hourly rows and the bars of the four hourly summaries, so both show the same hours.
 */
package unnamed

import android.content.Context
import com.zalvavan.pimiwidget.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A stored forecast as the weather screen shows it: the place, the current conditions, the hourly and daily
 * rows, the cards, and the hourly details of rain, snow, humidity and UV index.
 */
class ForecastDetails(
    @JvmField val locationName: String,
    @JvmField val current: CurrentWeather?,
    @JvmField val temperature: String?,
    @JvmField val feelsLike: String?,
    @JvmField val range: String?,
    @JvmField val hourly: List<HourlyForecast>,
    @JvmField val daily: List<DailyForecast>,
    @JvmField val wind: DailyWeather?,
    @JvmField val humidity: DailyWeather?,
    @JvmField val uvIndex: DailyWeather?,
    @JvmField val pressure: DailyWeather?,
    @JvmField val sunTimes: DailyWeather?,
    @JvmField val rainSummary: MetricSummary,
    @JvmField val snowSummary: MetricSummary,
    @JvmField val humiditySummary: MetricSummary,
    @JvmField val uvIndexSummary: MetricSummary
) {
    companion object {
        // Sizes in dp, as in the layouts card_gauge (square) and sun_image, and of their markers.
        private const val GAUGE_SIZE = 64f
        private const val SUN_WIDTH = 160f
        private const val MARKER = 16f

        /**
         * Shows the current 15-minute step, the hours from the current one and the days from today; a step,
         * hour or day some series is too short for is left out. The stored values are in °C, km/h, mm and cm.
         */
        @JvmStatic
        fun build(context: Context, state: WeatherState, options: WeatherOptions): ForecastDetails {
            // Every time label and weekday name is taken in the device's default zone.
            val zone = ZoneId.systemDefault()
            val now = System.currentTimeMillis()
            val index = state.currentIndex()
            // indexOfLast gives -1 when no hour is at or before now, and max turns that into 0.
            // Example: hours 9:00, 10:00 and 11:00 at 10:30 give 1, so the list starts at 10:00.
            val hour = max(0, state.hourlyTimes.indexOfLast { it <= now })
            // Same rule for days: if no day has started yet, the first day counts as today.
            val today = max(0, state.dailyTimes.indexOfLast { it <= now })
            fun temp(value: Double) = PimiWidgetUtils.formatTemperature(context, value, options.temperatureUnit, false)
            // Formats with the default locale's decimal mark and rounds to the given places, e.g.
            // 2.46 with 1 place gives "2.5".
            fun number(value: Double, decimals: Int) = String.format(Locale.getDefault(), "%.${decimals}f", value)
            fun icon(condition: WeatherCondition, isDay: Boolean) =
                WeatherIcons.iconRes(condition, isDay, options.iconSet, options.iconColor)
            // Builds a round gauge whose fill level is clamped to 0..1, so 1.3 draws as 1. The
            // last two values are fixed at (64 − 16) / 2 = 24 and −24.
            fun gauge(level: Double, color: Int, marker: Int, rotation: Double) = WeatherIconSet(
                R.drawable.gauge_background, R.drawable.gauge_level, R.drawable.gauge_cover, marker,
                context.getColor(R.color.weather_gauge), context.getColor(color), level.coerceIn(0.0, 1.0).toFloat(),
                rotation.toFloat(), GAUGE_SIZE, (GAUGE_SIZE - MARKER) / 2, -(GAUGE_SIZE - MARKER) / 2
            )

            // Both the code and the day flag must exist at the step for the current conditions to
            // show; a missing description becomes an empty string.
            val condition = state.minutelyWeatherCodes.getOrNull(index)
            val isDay = state.minutelyIsDay.getOrNull(index)
            val current = if (condition != null && isDay != null) {
                CurrentWeather(PimiWidgetUtils.getWeatherDescription(context, state) ?: "", icon(condition, isDay))
            } else null
            val feelsLike = state.minutelyApparentTemperatures.getOrNull(index)?.let {
                context.getString(R.string.app_text_feels_like) + " " + temp(it)
            }
            // The range line needs both of today's extremes; with either one missing it is null.
            val high = state.dailyMaxTemps.getOrNull(today)
            val low = state.dailyMinTemps.getOrNull(today)
            val range = if (high != null && low != null) {
                context.getString(R.string.app_text_max_temp) + ": " + temp(high) + " · " +
                    context.getString(R.string.app_text_min_temp) + ": " + temp(low)
            } else null

            val rainSymbol = context.getString(options.rainUnit.symbolRes)
            // Keeps each hour from the current one on where all six series used below have a
            // value. The rows and bars that follow index those series directly, so this filter is
            // what keeps them in range when a series is short.
            val hours = (hour until state.hourlyTimes.size).filter {
                state.hourlyConditions.getOrNull(it) != null && state.hourlyTemperatures.getOrNull(it) != null &&
                    state.hourlyIsDay.getOrNull(it) != null && state.hourlyPrecipitationProbability.getOrNull(it) != null &&
                    state.hourlyRain.getOrNull(it) != null && state.hourlyShowers.getOrNull(it) != null
            }
            // Each hour's label is formatted once and shared by the hourly rows and the summary
            // bars.
            val times = hours.associateWith { PimiWidgetUtils.formatTime(context, state.hourlyTimes[it], zone, 0) }
            val hourly = hours.map {
                // Rain and showers are added before conversion, e.g. 0.4 mm + 0.8 mm gives 1.2 mm,
                // shown with the unit's decimal places.
                val rain = options.rainUnit.convert(state.hourlyRain[it] + state.hourlyShowers[it])
                HourlyForecast(
                    icon(state.hourlyConditions[it], state.hourlyIsDay[it]), times.getValue(it),
                    temp(state.hourlyTemperatures[it]), state.hourlyPrecipitationProbability[it].roundToInt().toString() + "%",
                    number(rain, options.rainUnit.decimals) + " " + rainSymbol
                )
            }
            // Unlike the hours, days are not filtered beforehand: a day missing its condition,
            // either extreme or its rain chance is dropped here.
            val daily = (today until state.dailyTimes.size).mapNotNull {
                val dayCondition = state.dailyConditions.getOrNull(it) ?: return@mapNotNull null
                val max = state.dailyMaxTemps.getOrNull(it) ?: return@mapNotNull null
                val min = state.dailyMinTemps.getOrNull(it) ?: return@mapNotNull null
                val probability = state.dailyPrecipitationProbability.getOrNull(it) ?: return@mapNotNull null
                // Today's row gets the "today" label. Other rows get the full weekday name of the
                // day's start time, in the default locale.
                val day = if (it == today) context.getString(R.string.widget_today)
                    else Instant.ofEpochMilli(state.dailyTimes[it]).atZone(zone).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
                // Daily icons always use the daytime form.
                DailyForecast(icon(dayCondition, true), day, temp(max), temp(min), probability.roundToInt().toString() + "%")
            }

            val windUnit = options.windUnit
            // The wind card needs both speed and direction. Its gauge has fill level 0 and turns
            // the marker by the direction in degrees; the gust line is left out when there is no
            // gust value.
            val wind = state.minutelyWindSpeeds.getOrNull(index)?.let { speed ->
                state.minutelyWindDirections.getOrNull(index)?.let { direction ->
                    val gust = state.minutelyWindGusts.getOrNull(index)?.let {
                        context.getString(R.string.app_text_gusts) + " " + windUnit.convert(it).roundToInt()
                    }
                    DailyWeather(windUnit.convert(speed).roundToInt().toString(), context.getString(windUnit.symbolRes), gust,
                        gauge(0.0, R.color.weather_wind, R.drawable.gauge_marker, direction))
                }
            }
            val humidity = state.minutelyRelativeHumidity.getOrNull(index)?.let { percent ->
                val dewPoint = state.minutelyDewPoints.getOrNull(index)?.let {
                    context.getString(R.string.app_text_dew_point) + ": " + temp(it)
                }
                // The percentage becomes the fill level, e.g. 65 % fills 0.65 of the gauge; 0
                // passes no marker.
                DailyWeather(percent.roundToInt().toString(), "%", dewPoint, gauge(percent / 100, R.color.weather_humidity, 0, 0.0))
            }
            val uvIndex = state.minutelyUvIndex.getOrNull(index)?.let { uv ->
                // The clear-sky figure is never shown below the current one.
                val clearSky = state.minutelyUvIndexClearSky.getOrNull(index)?.let {
                    // Example: a clear-sky value of 4.2 with a current 5 shows 5.
                    context.getString(R.string.app_text_clear_sky) + " " + max(it, uv).roundToInt()
                }
                // The fill level is capped at 11, e.g. UV 5.5 fills 0.5 and UV 13 fills 1.0.
                DailyWeather(uv.roundToInt().toString(), "", clearSky, gauge(min(uv, 11.0) / 11, R.color.weather_uv, 0, 0.0))
            }
            val sunTimes = state.dailySunrise.getOrNull(today)?.let { sunrise ->
                state.dailySunset.getOrNull(today)?.let { sunset ->
                    // The sun moves along an arc from the gauge's left end at sunrise to its right end at sunset.
                    val share = ((now - sunrise).toDouble() / max(1L, sunset - sunrise)).coerceIn(0.0, 1.0)
                    // This card's two texts are the sunrise and sunset times, with no third line.
                    DailyWeather(
                        PimiWidgetUtils.formatTime(context, sunrise, zone, 4), PimiWidgetUtils.formatTime(context, sunset, zone, 4), null,
                        WeatherIconSet(
                            R.drawable.gauge_background, R.drawable.gauge_level, R.drawable.gauge_cover, R.drawable.gauge_sun,
                            context.getColor(R.color.weather_gauge), context.getColor(R.color.weather_sun), share.toFloat(), 0f, 0f,
                            (share * (SUN_WIDTH - MARKER)).toFloat(), (-sin(PI * share) * (GAUGE_SIZE - MARKER)).toFloat()
                        )
                    )
                }
            }

            // The hourly details: each hour's bar is its share of the highest hour, and today's figure comes from the daily series.
            fun summary(todayValue: Double?, unit: String, decimals: Int, color: Int, scale: Double?, values: List<Double>): MetricSummary {
                // The bar scale is the fixed scale when given, else the highest value if it is
                // above 0, else 1. Example: values 0.5, 2.0 and 1.0 give levels 0.25, 1.0 and 0.5,
                // and an all-zero day gives flat bars instead of dividing by zero.
                val top = scale ?: values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
                // zip pairs hours and values by position and stops at the shorter list.
                val bars = hours.zip(values).map { (at, value) ->
                    val text = number(value, decimals)
                    // Values above the scale draw as full bars, e.g. UV 12 against 11 gives 1.0.
                    HourlyEntry(times.getValue(at), text, min(value / top, 1.0), context.getColor(color),
                        icon(state.hourlyConditions[at], state.hourlyIsDay[at]), times.getValue(at) + ": " + text + " " + unit)
                }
                // Today's figure is null when the daily series has no value for today.
                return MetricSummary(todayValue?.let { number(it, decimals) }, unit, bars)
            }
            val rainUnit = options.rainUnit
            val snowUnit = options.snowUnit
            // Today's rain total is shown only when both the rain and the showers sums exist.
            val rainToday = state.dailyRainSum.getOrNull(today)?.let { rain -> state.dailyShowersSum.getOrNull(today)?.let { rain + it } }
            // The pressure card is passed as null. Rain and snow bars scale to their own highest
            // hour, humidity bars to 100 and UV bars to 11.
            return ForecastDetails(
                state.placeName, current, state.minutelyTemperatures.getOrNull(index)?.let(::temp), feelsLike, range, hourly, daily,
                wind, humidity, uvIndex, null, sunTimes,
                summary(rainToday?.let(rainUnit::convert), rainSymbol, rainUnit.decimals, R.color.weather_rain, null,
                    hours.map { rainUnit.convert(state.hourlyRain[it] + state.hourlyShowers[it]) }),
                summary(state.dailySnowfallSum.getOrNull(today)?.let(snowUnit::convert), context.getString(snowUnit.symbolRes),
                    snowUnit.decimals, R.color.weather_snow, null, hours.mapNotNull { state.hourlySnowfall.getOrNull(it)?.let(snowUnit::convert) }),
                summary(state.dailyRelativeHumidity.getOrNull(today), "%", 0, R.color.weather_humidity, 100.0,
                    hours.mapNotNull { state.hourlyRelativeHumidity.getOrNull(it) }),
                summary(state.dailyUvIndexMax.getOrNull(today), "", 0, R.color.weather_uv, 11.0, hours.mapNotNull { state.hourlyUvIndex.getOrNull(it) })
            )
        }
    }
}
