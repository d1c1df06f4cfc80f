/*
 * Implements a Resumable whose behavior is picked by kind, with each branch casting state to a
 * different type, so the caller must set state to the matching object before calling resume. Kinds
 * 0 to 2 forward or capture a flow value. Any other kind treats the value as a TimestampedRecord
 * and the state as a WeatherActivity. That branch reads icon, temperature and unit preferences and
 * turns the record into a WeatherData of display strings, icons and hourly and daily lists. It
 * then either fills the activity's weather views or shows an empty state with a retry or settings
 * button.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.ui.WeatherActivity
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * kind is fixed at construction and selects the resume branch: 0, 1, 2, or any other value for
 * rendering.
 */
class WeatherWidgetUpdater(
    val kind: Int,
) : Resumable {

    /**
     * Must be set before resume. It has to be a Resumable, Reader, Collector or WeatherActivity
     * depending on kind, and a mismatch fails the cast with ClassCastException.
     */
    var state: Any? = null

    override suspend fun resume(value: Any?) {
        when (kind) {
            // Unwraps a result: Failure rethrows its exception, Success passes the inner value to
            // the downstream Resumable, and Unset, Pending or Deleted end in fail().
            0 -> {
                val downstream = state as Resumable
                when (value) {
                    is Failure -> throw value.exception
                    is Success -> downstream.resume(value.value)
                    is Unset, is Pending, is Deleted -> fail("This is a bug in DataStore. " + "Please file a bug at: https://issuetracker.google.com/issues/new?component=" + "907884&template=1466542")
                    else -> unreachable()
                }
            }
            // Emits true only once the reader's source holds something other than Unset; otherwise
            // this resume does nothing.
            1 -> {
                val reader = state as Reader
                if (reader.source.current() !is Unset) {
                    reader.emit(true)
                }
            }
            // Stores the value in the collector, then throws AbortFlowException carrying this
            // instance to cut the surrounding collection short once a value has been captured.
            2 -> {
                (state as Collector).value = value
                throw AbortFlowException(this)
            }
            else -> {
                // A null record skips building WeatherData and falls through to the empty state
                // below.
                val data = value as TimestampedRecord?
                val activity = state as WeatherActivity
                val iconSet = Backups.readIconStyle(activity)
                val tempSetting = Backups.readTempUnit(activity)
                // The stored unit string is matched against each UnitSetting's prefValue; a
                // missing or unknown value falls back to AUTO.
                val flButton = activity.getSharedPreferences(Hosts.prefsName(activity), Context.MODE_PRIVATE).getString("system_unit_list", null)
                val unitSetting = UnitSetting.entries.find { it.prefValue == flButton } ?: UnitSetting.AUTO
                // Only the first two icon-set ordinals are mapped; any other ordinal reaches
                // unreachable().
                val iconStyle = when (iconSet.ordinal) {
                    0 -> IconStyle.FLAT_SKETCH
                    1 -> IconStyle.TWINKLE_SHADOW
                    else -> unreachable()
                }
                // The resolved unit is used by every formatter call below and by the direct hourly
                // conversion.
                val tempUnit = Backups.resolveTempUnit(tempSetting)
                // AUTO asks UnitSystems for the default locale's measurement system; metric gives
                // km/h, while imperial and US customary both give mph.
                val windUnit = when (unitSetting) {
                    UnitSetting.AUTO -> when (UnitSystems.resolveSystem(LocaleSource.DEFAULT)) {
                        MeasurementSystem.METRIC -> WindUnit.KMH
                        MeasurementSystem.IMPERIAL, MeasurementSystem.US_CUSTOMARY -> WindUnit.MPH
                    }
                    UnitSetting.METRIC -> WindUnit.KMH
                    UnitSetting.IMPERIAL, UnitSetting.US_CUSTOMARY -> WindUnit.MPH
                }
                // Unlike wind, pressure separates the two non-metric systems: imperial maps to
                // inHg and US customary to millibars, both for an explicit setting and under AUTO.
                val pressureUnit = when (unitSetting) {
                    UnitSetting.AUTO -> when (UnitSystems.resolveSystem(LocaleSource.DEFAULT)) {
                        MeasurementSystem.METRIC -> PressureUnit.HPA
                        MeasurementSystem.IMPERIAL -> PressureUnit.INHG
                        MeasurementSystem.US_CUSTOMARY -> PressureUnit.MB
                    }
                    UnitSetting.METRIC -> PressureUnit.HPA
                    UnitSetting.IMPERIAL -> PressureUnit.INHG
                    UnitSetting.US_CUSTOMARY -> PressureUnit.MB
                }
                // Read here but used only to choose the empty-state text and button when the full
                // view is not shown.
                val weatherEnabled = activity.getSharedPreferences(Hosts.prefsName(activity), Context.MODE_PRIVATE).getBoolean("weather_switch", false)
                val weather = data?.let { record ->
                    val dailyMax = record.dailyMax
                    val dailyMin = record.dailyMin
                    val style = ThemeStyle.THEMED
                    val condition = WeatherFormatter.condition(activity, record, tempUnit, iconStyle, style, false)
                    val headline = WeatherFormatter.headline(activity, record)
                    // Each current reading is looked up with getOrNull at currentIndex, so an
                    // index outside the list yields null instead of throwing, and that part is
                    // simply left null.
                    val feelsLike = record.feelsLike.getOrNull(record.currentIndex())?.let { temperature ->
                        activity.getString(R.string.app_text_feels_like) + " " + WeatherFormatter.formatTemperature(activity, temperature, tempUnit, false)
                    }
                    // The range needs both the minimum and the maximum at dayIndex; if either is
                    // missing the whole text is null. The maximum is placed before the minimum,
                    // separated by a middle dot.
                    val range = dailyMin.getOrNull(record.dayIndex())?.let { min ->
                        dailyMax.getOrNull(record.dayIndex())?.let { max ->
                            val minText = WeatherFormatter.formatTemperature(activity, min, tempUnit, false)
                            val maxText = WeatherFormatter.formatTemperature(activity, max, tempUnit, false)
                            activity.getString(R.string.app_text_max_temp) + ": " + maxText + " · " + activity.getString(R.string.app_text_min_temp) + ": " + minText
                        }
                    }

                    val hourlyTimes = record.hourlyTimes
                    val hourIndex = record.hourIndex()
                    val hourly = ArrayList<HourlyItem>()
                    // Indices come from ListUtils.toRange over hourlyTimes, passed through
                    // takeFirst with the hour index clamped so that a negative index counts as 0.
                    for (index in ListUtils.toRange(hourlyTimes).takeFirst(if (hourIndex < 0) 0 else hourIndex)) {
                        // An hour missing its temperature, condition or day flag is skipped, so
                        // the hourly list can be shorter than hourlyTimes.
                        val temperature = record.hourlyTemperature.getOrNull(index) ?: continue
                        val hourCondition = record.hourlyCondition.getOrNull(index) ?: continue
                        val isDay = record.hourlyIsDay.getOrNull(index) ?: continue
                        val time = hourlyTimes[index]
                        val icon = ViewBindings.iconRes(hourCondition, isDay, iconStyle, style)
                        // Temperatures are converted here without the formatter, e.g. 20 becomes
                        // 20 × 1.8 + 32 = 68 when Fahrenheit is selected.
                        val shown = if (tempUnit == TempUnit.FAHRENHEIT) temperature * 1.8 + 32.0 else temperature
                        val degree = activity.getString(R.string.degree)
                        // Rounds to the nearest whole degree, so 21.6 becomes 22 and -1.6 becomes -2.
                        val tempText = shown.roundToInt().toString() + degree
                        // The time label follows the device clock setting, e.g. 14:00 in 24-hour
                        // mode or 2 PM otherwise. The time value is read as epoch milliseconds.
                        val pattern = if (DateFormat.is24HourFormat(activity)) "HH:00" else "h a"
                        val timeText = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
                        hourly.add(HourlyItem(icon, timeText, tempText))
                    }

                    val dailyStyle = ThemeStyle.THEMED
                    val dailyTimes = record.dailyTimes
                    val dayIndex = record.dayIndex()
                    val daily = ArrayList<DailyItem>()
                    // Uses the same clamping as the hourly loop, applied to dayIndex; days lacking
                    // a minimum, maximum or condition are skipped below.
                    for (index in ListUtils.toRange(dailyTimes).takeFirst(if (dayIndex < 0) 0 else dayIndex)) {
                        val min = dailyMin.getOrNull(index) ?: continue
                        val max = dailyMax.getOrNull(index) ?: continue
                        val dayCondition = record.dailyCondition.getOrNull(index) ?: continue
                        val time = dailyTimes[index]
                        // Daily icons always use the daytime variant.
                        val icon = ViewBindings.iconRes(dayCondition, true, iconStyle, dailyStyle)
                        val zone = ZoneId.systemDefault()
                        // A day whose timestamp falls on the current date in the system zone is
                        // labelled as today; any other day shows its full weekday name.
                        val dayName = if (Instant.ofEpochMilli(time).atZone(zone).toLocalDate() == LocalDate.now(zone)) {
                            activity.getString(R.string.widget_today)
                        } else {
                            SimpleDateFormat("EEEE", Locale.getDefault()).format(Date(time))
                        }
                        val minText = WeatherFormatter.formatTemperature(activity, min, tempUnit, false)
                        // Produces the formatted maximum and minimum joined by a slash, maximum
                        // first.
                        val tempText = WeatherFormatter.formatTemperature(activity, max, tempUnit, false) + "/" + minText
                        daily.add(DailyItem(icon, dayName, tempText))
                    }

                    // Speeds arrive in km/h; 0.621371 converts them to mph
                    val wind = record.windSpeed.getOrNull(record.currentIndex())?.let { speed ->
                        record.windDirection.getOrNull(record.currentIndex())?.let { direction ->
                            val unit = if (windUnit == WindUnit.KMH) activity.getString(R.string.kmh) else activity.getString(R.string.mph)
                            // The wind row exists only when both speed and direction are present
                            // at currentIndex. Gusts are optional, and a missing gust leaves an
                            // empty subtitle.
                            val gust = record.windGusts.getOrNull(record.currentIndex())
                            val gustText = if (gust != null) {
                                activity.getString(R.string.app_text_gusts) + " " + ((if (windUnit == WindUnit.MPH) gust * 0.621371 else gust) + 0.5).toInt().toString()
                            } else {
                                ""
                            }
                            // Adding 0.5 before toInt rounds half up for non-negative speeds, e.g.
                            // 20 km/h in mph is 12.43 + 0.5 = 12.93, shown as 12; 10.5 km/h kept
                            // in km/h gives 11.
                            val speedText = ((if (windUnit == WindUnit.MPH) speed * 0.621371 else speed) + 0.5).toInt().toString()
                            MetricRow(speedText, unit, gustText, R.drawable.mw, direction)
                        }
                    }

                    val humidity = record.humidity.getOrNull(record.currentIndex())?.let { percent ->
                        val dewPoint = record.dewPoint.getOrNull(record.currentIndex())
                        val dewText = if (dewPoint != null) {
                            activity.getString(R.string.app_text_dew_point) + ": " + WeatherFormatter.formatTemperature(activity, dewPoint, tempUnit, false)
                        } else {
                            ""
                        }
                        // toInt truncates, so 84.9 becomes 84 and selects mh_80.
                        val rounded = percent.toInt()
                        // Neighbouring ranges share their end values and the first matching branch
                        // wins, so 5 selects mh_0 and 15 selects mh_10.
                        val icon = when {
                            rounded in 0..5 -> R.drawable.mh_0
                            rounded in 5..15 -> R.drawable.mh_10
                            rounded in 15..25 -> R.drawable.mh_20
                            rounded in 25..35 -> R.drawable.mh_30
                            rounded in 35..45 -> R.drawable.mh_40
                            rounded in 45..55 -> R.drawable.mh_50
                            rounded in 55..65 -> R.drawable.mh_60
                            rounded in 65..75 -> R.drawable.mh_70
                            rounded in 75..85 -> R.drawable.mh_80
                            rounded in 85..95 -> R.drawable.mh_90
                            else -> R.drawable.mh_100
                        }
                        MetricRow(rounded.toString(), "%", dewText, icon, percent)
                    }

                    // Pressure arrives in hPa; 0.02953 converts it to inHg
                    val pressure = record.pressure.getOrNull(record.currentIndex())?.let { hpa ->
                        val unit = when (pressureUnit) {
                            PressureUnit.HPA -> activity.getString(R.string.hpa)
                            PressureUnit.MB -> activity.getString(R.string.mb)
                            PressureUnit.INHG -> activity.getString(R.string.inhg)
                        }
                        // inHg keeps one decimal, e.g. 1013 hPa gives 29.91 and shows as 29.9. hPa
                        // and mb both show the hPa number rounded to a whole value with locale
                        // grouping, e.g. 1,013 in an English locale.
                        val valueText = if (pressureUnit == PressureUnit.INHG) {
                            String.format(Locale.getDefault(), "%.1f", 0.02953 * hpa)
                        } else {
                            String.format(Locale.getDefault(), "%,.0f", hpa)
                        }
                        // The icon band uses the truncated hPa value, e.g. 1013.7 becomes 1013 and
                        // selects mp_6; anything above 1045 gets mp_12.
                        val rounded = hpa.toInt()
                        val icon = when {
                            rounded in 0..970 -> R.drawable.mp_1
                            rounded in 971..985 -> R.drawable.mp_2
                            rounded in 986..998 -> R.drawable.mp_3
                            rounded in 999..1005 -> R.drawable.mp_4
                            rounded in 1006..1009 -> R.drawable.mp_5
                            rounded in 1010..1013 -> R.drawable.mp_6
                            rounded in 1014..1017 -> R.drawable.mp_7
                            rounded in 1018..1021 -> R.drawable.mp_8
                            rounded in 1022..1027 -> R.drawable.mp_9
                            rounded in 1028..1035 -> R.drawable.mp_10
                            rounded in 1036..1045 -> R.drawable.mp_11
                            else -> R.drawable.mp_12
                        }
                        MetricRow(valueText, unit, "", icon, hpa)
                    }

                    val uvIndex = record.uvIndex.getOrNull(record.currentIndex())?.let { uv ->
                        val clearSky = record.uvIndexClearSky.getOrNull(record.currentIndex())
                        val clearSkyText = if (clearSky != null) {
                            // The clear-sky figure is never shown below the current UV index,
                            // because the larger of the two is used and then truncated.
                            activity.getString(R.string.app_text_clear_sky) + " " + maxOf(clearSky, uv).toInt()
                        } else {
                            ""
                        }
                        // Truncated UV values 0 to 10 each have their own icon, e.g. 7.9 becomes 7
                        // and selects mu_7; 11 and above share mu_11.
                        val rounded = uv.toInt()
                        val icon = when (rounded) {
                            0 -> R.drawable.mu_0
                            1 -> R.drawable.mu_1
                            2 -> R.drawable.mu_2
                            3 -> R.drawable.mu_3
                            4 -> R.drawable.mu_4
                            5 -> R.drawable.mu_5
                            6 -> R.drawable.mu_6
                            7 -> R.drawable.mu_7
                            8 -> R.drawable.mu_8
                            9 -> R.drawable.mu_9
                            10 -> R.drawable.mu_10
                            else -> R.drawable.mu_11
                        }
                        MetricRow(rounded.toString(), "", clearSkyText, icon, uv)
                    }

                    val label = record.label
                    // Rows built above stay null when their current reading is missing; the view
                    // code below decides what to show from these fields.
                    WeatherData(condition, headline, feelsLike, range, hourly, daily, wind, humidity, pressure, uvIndex, label)
                }

                if (weather != null) {
                    val daily = weather.daily
                    val hourly = weather.hourly
                    val condition = weather.condition
                    // Only show the full view when enough forecast entries are available
                    if (condition != null && hourly.size >= 5 && daily.size >= 3) {
                        // Fills the header texts and both adapters, binds the four metric cards,
                        // then shows the content and hides the empty state.
                        activity.binding.run {
                            labelText.text = weather.label
                            (current.conditionText as TextView).text = condition.description
                            (current.conditionIcon as ImageView).setImageResource(condition.iconRes)
                            (current.temperatureText as TextView).text = weather.headline
                            (current.feelsLikeText as TextView).text = weather.feelsLike
                            (current.rangeText as TextView).text = weather.range
                            activity.hourlyAdapter.submit(if (hourly.isEmpty()) listOf(HourlyItem(0, "--", "--")) else hourly)
                            activity.dailyAdapter.submit(if (daily.isEmpty()) listOf(DailyItem(0, "--", "--")) else daily)
                            // Each card receives its title, two end labels and its MetricRow,
                            // which may be null when that reading was missing; the wind card
                            // passes only the north label.
                            WeatherActivity.bindCurrentWeather(activity, windCard, activity.getString(R.string.app_text_title_wind), activity.getString(R.string.north), null, weather.wind, 64)
                            WeatherActivity.bindCurrentWeather(activity, humidityCard, activity.getString(R.string.app_text_humidity), activity.getString(R.string.hundred), activity.getString(R.string.zero), weather.humidity, 96)
                            WeatherActivity.bindCurrentWeather(activity, uvCard, activity.getString(R.string.app_text_uv_index), activity.getString(R.string.eleven_plus), activity.getString(R.string.zero), weather.uvIndex, 96)
                            WeatherActivity.bindCurrentWeather(activity, pressureCard, activity.getString(R.string.app_text_pressure), activity.getString(R.string.app_text_pressure_high), activity.getString(R.string.app_text_pressure_low), weather.pressure, 32)
                            content.visibility = View.VISIBLE
                            emptyState.visibility = View.GONE
                        }
                        // Returning here keeps the empty-state block below from overriding the
                        // full view.
                        return
                    }
                }

                // Reached when the record is null, the condition is null, or too few hourly or
                // daily entries survived. The texts shown depend on whether weather is enabled.
                activity.binding.run {
                    if (weatherEnabled) {
                        emptyTitle.text = activity.getString(R.string.app_text_no_data)
                        emptyMessage.text = activity.getString(R.string.app_text_check_connection)
                        emptyButton.text = activity.getString(R.string.app_button_try_again)
                        // The retry button gets ClickAction kind 0 and the settings button gets
                        // kind 1, each targeting this activity.
                        emptyButton.setOnClickListener(ClickAction(0).apply { target = activity })
                    } else {
                        emptyTitle.text = activity.getString(R.string.app_text_weather_off)
                        emptyMessage.text = activity.getString(R.string.app_text_enable_in_settings)
                        emptyButton.text = activity.getString(R.string.app_button_settings)
                        emptyButton.setOnClickListener(ClickAction(1).apply { target = activity })
                    }
                    content.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                }
            }
        }
    }
}
