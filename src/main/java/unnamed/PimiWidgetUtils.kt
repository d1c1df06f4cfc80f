/*
 * Fetches a forecast for one location over HTTP, turns the decoded per-time-step arrays into a
 * WeatherState with mapped weather codes and hourly warning levels, and saves that state to the
 * cache before returning it. Companion helpers read such a state to produce the current
 * description, temperature text and icon, and format temperatures and clock times for display.
 * buildForecastRequest supplies the URL that fetchProviderData calls, so its variables, units and
 * time format decide what the decoder and the warning thresholds receive. Scheduling helpers
 * enqueue PimiWorker jobs under fixed unique names, so repeated calls keep or replace an existing
 * job rather than stacking new ones.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.text.format.DateFormat
import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.exception.WeatherMappingException
import com.zalvavan.pimiwidget.worker.PimiWorker
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.Locale
import javax.net.ssl.SSLSocket
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.Url
import io.ktor.util.reflect.TypeInfo
import kotlin.math.roundToInt
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Instances hold only the kind byte, and fetchProviderData reads no instance state, so each
 * companion instance fetches in the same way.
 */
class PimiWidgetUtils(@JvmField val kind: Byte) {

    suspend fun fetchProviderData(context: Context, location: LocationData): WeatherState {
        // The "unixtime" format makes every time field arrive in epoch seconds, which is why the
        // time lists below are multiplied by 1000.
        val url = buildForecastRequest(location, "unixtime")
        Loggers.main.log()
        val client = HttpClients.shared
        val requestSpec = HttpRequestBuilder()
        Helpers.setUrl(requestSpec.url, url)
        // The request is executed at once, and the response is only decoded after this point, so a
        // network failure ends the call before anything is mapped or cached.
        val response = HttpStatement(requestSpec, client).execute()
        val call = response.call
        // The Kotlin type is optional for decoding the body
        var kotlinType: KType? = null
        try {
            // If typeOf throws, kotlinType stays null and decoding falls back to the class alone.
            kotlinType = typeOf<ProviderData>()
        } catch (e: Throwable) {
        }
        val data = call.body(TypeInfo(ProviderData::class, kotlinType)) as ProviderData

        val locationName = location.name
        val minutely = data.minutely
        val daily = data.daily
        val hourly = data.hourly

        // Each list is indexed by the weatherCode indices, so cloudCover,
        // precipitationProbability, visibility and cape must be at least as long as weatherCode; a
        // shorter list throws out of range. A single unmappable entry aborts the whole fetch, so
        // nothing is cached from a partial mapping.
        val minutelyCodes = minutely.weatherCode.indices.map { index ->
            WeatherMapper.mapWeatherCode(
                minutely.weatherCode[index].toInt(),
                minutely.cloudCover[index], minutely.precipitationProbability[index],
                minutely.visibility[index], minutely.cape[index]
            ) ?: throw WeatherMappingException("Failed to map minutely data")
        }

        val hourlyCodes = hourly.weatherCode.indices.map { index ->
            WeatherMapper.mapWeatherCode(
                hourly.weatherCode[index].toInt(),
                hourly.cloudCover[index], hourly.precipitationProbability[index],
                hourly.visibility[index], hourly.cape[index]
            ) ?: throw WeatherMappingException("Failed to map hourly data")
        }

        val dailyCodes = daily.weatherCode.indices.map { index ->
            WeatherMapper.mapWeatherCode(
                daily.weatherCode[index].toInt(),
                daily.cloudCover[index], daily.precipitationProbability[index],
                daily.visibility[index], daily.cape[index]
            ) ?: throw WeatherMappingException("Failed to map daily data")
        }

        // Warnings are computed per hourly step from the same index, so hourlyWarnings lines up
        // one-to-one with hourlyCodes and hourlyTimes.
        val hourlyWarnings = hourly.weatherCode.indices.map { index ->
            val code = hourly.weatherCode[index].toInt()
            val uvIndex = hourly.uvIndex[index].toInt()
            val uvIndexClearSky = hourly.uvIndexClearSky[index].toInt()
            val cloudCover = hourly.cloudCover[index]
            val apparentTemperature = hourly.apparentTemperature[index]
            val rain = hourly.rain[index]
            // Rain and showers are summed before the thresholds are tested; for example 30 mm rain
            // plus 15 mm showers gives 45 mm, which passes the 40 mm checks.
            val rainShowers = hourly.showers[index] + rain
            val precipitationProbability = hourly.precipitationProbability[index]
            val cape = hourly.cape[index]
            val windGusts = hourly.windGusts[index]

            // The first warning in declaration order whose rule matches wins
            var warning = WarningLevel.NO_WARNING
            // Combined rules are tested before their parts, so the more severe level wins. For
            // example gusts of 150 with cape 3000 and code 96 stop at ordinal 0; the same gusts
            // with code 80 fail ordinal 0 and stop at ordinal 2. If nothing matches, the step
            // keeps NO_WARNING.
            for (level in WarningLevel.entries) {
                val matches = when (level.ordinal) {
                    // The thresholds assume the km/h and mm units requested in
                    // buildForecastRequest; changing those units silently shifts every rule.
                    0 -> (windGusts >= 140.0 || (rainShowers >= 40.0 && precipitationProbability >= 90.0)) &&
                        cape >= 2500.0 && code in 95..99
                    1 -> rainShowers >= 40.0 && precipitationProbability >= 90.0
                    2 -> windGusts >= 140.0
                    3 -> (windGusts >= 105.0 || (rainShowers >= 25.0 && precipitationProbability >= 70.0)) &&
                        cape >= 1500.0 && code in 95..99
                    4 -> rainShowers >= 25.0 && precipitationProbability >= 70.0
                    5 -> windGusts >= 105.0
                    6 -> apparentTemperature >= 43.0
                    7 -> apparentTemperature >= 38.0
                    // A clear-sky UV value counts only when cloud cover is low enough for it to
                    // apply, with 50 percent as the limit for the highest level and 70 percent for
                    // the lower one.
                    8 -> uvIndex >= 11 || (uvIndexClearSky >= 11 && cloudCover <= 50.0)
                    9 -> uvIndex >= 8 || (uvIndexClearSky >= 8 && cloudCover <= 70.0)
                    10 -> false
                    else -> Errors.noWhenBranch()
                }
                if (matches) {
                    warning = level
                    break
                }
            }
            warning
        }

        // The day flag arrives as a number; only the value 1 counts as day.
        val minutelyIsDay = minutely.isDay.map { it.toInt() == 1 }
        val minutelyTimes = minutely.time.map { it.toLong() * 1000L }
        val hourlyIsDay = hourly.isDay.map { it.toInt() == 1 }
        val hourlyTimes = hourly.time.map { it.toLong() * 1000L }
        val dailySunrise = daily.sunrise.map { it.toLong() * 1000L }
        val dailySunset = daily.sunset.map { it.toLong() * 1000L }
        val dailyTimes = daily.time.map { it.toLong() * 1000L }
        // The fetch time is stored in the state alongside the forecast times.
        val currentTimeMillis = System.currentTimeMillis()

        val state = WeatherState(
            minutelyCodes,
            minutely.temperature,
            minutely.apparentTemperature,
            minutely.uvIndex,
            minutely.uvIndexClearSky,
            minutely.windDirection,
            minutely.windSpeed,
            minutely.windGusts,
            minutely.dewPoint,
            minutely.relativeHumidity,
            minutelyTimes,
            minutelyIsDay,
            hourlyCodes,
            hourly.temperature,
            hourly.precipitationProbability,
            hourly.rain,
            hourly.showers,
            hourly.snowfall,
            hourly.relativeHumidity,
            hourly.uvIndex,
            hourlyIsDay,
            hourlyWarnings,
            hourlyTimes,
            dailyCodes,
            daily.temperatureMax,
            daily.temperatureMin,
            daily.precipitationProbability,
            daily.rainSum,
            daily.showersSum,
            daily.snowfallSum,
            daily.relativeHumidity,
            daily.uvIndexMax,
            dailySunrise,
            dailySunset,
            dailyTimes,
            currentTimeMillis,
            data.timezone,
            locationName
        )
        // The state is saved before it is returned, so a caller that gets a value also has it
        // cached.
        WeatherCache.save(context, state)
        return state
    }

    companion object {
        @JvmField
        val PLUGIN_INSTALLER = PimiWidgetUtils(0)

        @JvmField
        val REQUEST_INTERCEPTOR = PimiWidgetUtils(1)

        @JvmField
        val RESPONSE_INTERCEPTOR = PimiWidgetUtils(2)

        @JvmField
        val CLIENT_RESPONSE_HANDLER = PimiWidgetUtils(3)

        @JvmField
        val CALL_HANDLER = PimiWidgetUtils(4)

        @JvmField
        val SCOPE_HANDLER = PimiWidgetUtils(5)

        @JvmField
        val CONTENT_HANDLER = PimiWidgetUtils(6)

        @JvmField
        val FORECAST_FETCHER = PimiWidgetUtils(8)

        @JvmStatic
        fun getWeatherDescription(context: Context, state: WeatherState): String? {
            // If currentIndex() falls outside the list, getOrNull yields null and the method
            // returns null rather than throwing.
            val isDay = state.minutelyIsDay.getOrNull(state.currentIndex()) ?: return null
            val weatherCode = state.minutelyWeatherCodes.getOrNull(state.currentIndex()) ?: return null

            // Only ordinals 0 to 2 have separate day and night texts. Most higher ordinals come in
            // pairs that share one string, and an ordinal above 36 reaches Errors.noWhenBranch.
            val resId = when (weatherCode.ordinal) {
                0 -> if (isDay) R.string.wc_clear_sky_day else R.string.wc_clear_sky_night
                1 -> if (isDay) R.string.wc_mainly_clear_day else R.string.wc_mainly_clear_night
                2 -> if (isDay) R.string.wc_partly_cloudy_day else R.string.wc_partly_cloudy_night
                3 -> R.string.wc_mostly_cloudy
                4 -> R.string.wc_overcast
                5 -> R.string.wc_fog
                6, 7 -> R.string.wc_drizzle
                8, 9 -> R.string.wc_light_rain
                10, 11 -> R.string.wc_rain
                12, 13 -> R.string.wc_heavy_rain
                14, 15 -> R.string.wc_light_rain_showers
                16, 17 -> R.string.wc_rain_showers
                18, 19 -> R.string.wc_heavy_rain_showers
                20, 21 -> R.string.wc_light_snow
                22, 23 -> R.string.wc_snow
                24, 25 -> R.string.wc_heavy_snow
                26, 27 -> R.string.wc_light_snow_showers
                28, 29 -> R.string.wc_heavy_snow_showers
                30 -> R.string.wc_snow_grains
                31 -> R.string.wc_freezing_drizzle
                32 -> R.string.wc_light_freezing_rain
                33 -> R.string.wc_freezing_rain
                34, 35 -> R.string.wc_thunderstorm
                36 -> R.string.wc_heavy_thunderstorms
                else -> return Errors.noWhenBranch()
            }
            return context.getString(resId)
        }

        @JvmStatic
        fun buildWeatherInfo(
            context: Context,
            state: WeatherState,
            unit: TemperatureUnit,
            iconSet: IconSet,
            iconColor: IconColor,
            showUnitSymbol: Boolean
        ): CurrentCondition? {
            // All three lists must contain the current index, otherwise null is returned and no
            // partial condition is built.
            val weatherCode = state.minutelyWeatherCodes.getOrNull(state.currentIndex()) ?: return null
            val temp = state.minutelyTemperatures.getOrNull(state.currentIndex()) ?: return null
            val isDay = state.minutelyIsDay.getOrNull(state.currentIndex()) ?: return null

            val temperatureString = formatTemperature(context, temp, unit, showUnitSymbol)
            val weatherIconId = WeatherIcons.iconRes(weatherCode, isDay, iconSet, iconColor)
            // This table repeats the one in getWeatherDescription; a new weather code must be
            // added to both for the two to stay in agreement.
            val descriptionId = when (weatherCode.ordinal) {
                0 -> if (isDay) R.string.wc_clear_sky_day else R.string.wc_clear_sky_night
                1 -> if (isDay) R.string.wc_mainly_clear_day else R.string.wc_mainly_clear_night
                2 -> if (isDay) R.string.wc_partly_cloudy_day else R.string.wc_partly_cloudy_night
                3 -> R.string.wc_mostly_cloudy
                4 -> R.string.wc_overcast
                5 -> R.string.wc_fog
                6, 7 -> R.string.wc_drizzle
                8, 9 -> R.string.wc_light_rain
                10, 11 -> R.string.wc_rain
                12, 13 -> R.string.wc_heavy_rain
                14, 15 -> R.string.wc_light_rain_showers
                16, 17 -> R.string.wc_rain_showers
                18, 19 -> R.string.wc_heavy_rain_showers
                20, 21 -> R.string.wc_light_snow
                22, 23 -> R.string.wc_snow
                24, 25 -> R.string.wc_heavy_snow
                26, 27 -> R.string.wc_light_snow_showers
                28, 29 -> R.string.wc_heavy_snow_showers
                30 -> R.string.wc_snow_grains
                31 -> R.string.wc_freezing_drizzle
                32 -> R.string.wc_light_freezing_rain
                33 -> R.string.wc_freezing_rain
                34, 35 -> R.string.wc_thunderstorm
                36 -> R.string.wc_heavy_thunderstorms
                else -> return Errors.noWhenBranch()
            }
            val descriptionString = context.getString(descriptionId)

            return CurrentCondition(temperatureString, descriptionString, weatherIconId)
        }

        @JvmStatic
        fun formatTemperature(context: Context, value: Double, unit: TemperatureUnit, showUnitSymbol: Boolean): String {
            // The value is converted before it is rounded, so rounding happens in the display
            // unit.
            val converted = unit.convert(value)
            // NaN is checked first because every comparison with NaN is false and roundToInt
            // cannot handle it. Values beyond the Int range clamp to its limits; otherwise
            // roundToInt rounds half upward, for example 21.5 to 22 and -2.5 to -2.
            val roundedNumber = when {
                converted.isNaN() -> Errors.illegalArgument("Cannot round NaN value.")
                converted > Integer.MAX_VALUE.toDouble() -> Int.MAX_VALUE
                converted < Integer.MIN_VALUE -> Int.MIN_VALUE
                else -> converted.roundToInt()
            }

            // Without the unit symbol a bare degree string is used, so the number stays readable
            // in either unit.
            val unitSymbol = context.getString(if (showUnitSymbol) unit.symbolRes else R.string.unit_degree)
            // The ASCII hyphen is swapped for the Unicode minus sign, so a rounded -4 is shown as
            // "−4" followed by the unit string.
            return "${roundedNumber}$unitSymbol".replace('-', '−')
        }

        @JvmStatic
        fun buildForecastRequest(location: LocationData, timeFormat: String): Url {
            // The system property points the app at another forecast server, such as a local test server.
            val builder = Helpers.parseUrl(System.getProperty("pimi.forecast.url", "https://api.open-meteo.com/v1/forecast"))
            // Parameters are appended to the parsed base URL, so any query already in the system
            // property value is kept.
            val params = builder.parameters
            params.append("latitude", location.latitude.toString())
            params.append("longitude", location.longitude.toString())
            params.append(
                "daily",
                "weather_code,temperature_2m_max,temperature_2m_min,cloud_cover_mean,cape_max,precipitation_probability_max,visibility_mean,sunrise,sunset,uv_index_max,rain_sum,showers_sum,snowfall_sum,relative_humidity_2m_mean"
            )
            params.append(
                "hourly",
                "temperature_2m,weather_code,is_day,cloud_cover,uv_index,uv_index_clear_sky,visibility,apparent_temperature,rain,showers,snowfall,precipitation_probability,wind_gusts_10m,cape,relative_humidity_2m"
            )
            params.append(
                "minutely_15",
                "temperature_2m,weather_code,cloud_cover,precipitation_probability,visibility,cape,is_day,apparent_temperature,wind_direction_10m,wind_speed_10m,wind_gusts_10m,relative_humidity_2m,dew_point_2m,uv_index,uv_index_clear_sky,pressure_msl"
            )
            // Eight days of daily data, 24 hourly steps and 24 quarter-hour steps are requested;
            // the lists decoded in fetchProviderData are no longer than these counts.
            params.append("forecast_days", "8")
            params.append("forecast_hours", "24")
            params.append("forecast_minutely_15", "24")
            params.append("timeformat", timeFormat)
            // With timezone set to auto, the response timezone comes from the coordinates and is
            // stored in the state by fetchProviderData.
            params.append("timezone", "auto")
            params.append("temperature_unit", "celsius")
            params.append("precipitation_unit", "mm")
            params.append("wind_speed_unit", "kmh")
            return builder.build()
        }

        @JvmStatic
        fun scheduleUpdate(context: Context, mode: RefreshMode, policy: ExistingWorkPolicy) {
            val requestBuilder = RequestBuilder(PimiWorker::class.java, 0)
            // The refresh mode travels to the worker by its enum name under this key.
            val entries = arrayOf(Pair("key_update_action", mode.name))
            val dataBuilder = Data.Builder()
            for (entry in entries) {
                dataBuilder.put(entry.first, entry.second)
            }
            // build() checks the data's size as WorkManager requires.
            val data = dataBuilder.build()
            requestBuilder.workSpec.input = data
            val request = requestBuilder.build()
            // Each mode gets its own unique work name, so the given policy only affects pending
            // work of the same mode, and an ordinal above 2 reaches Errors.noWhenBranch.
            val workName = when (mode.ordinal) {
                0 -> "one-time-update-jdoe-pimi-widget"
                1 -> "weather-update-jdoe-pimi-widget"
                2 -> "birthday-update-jdoe-pimi-widget"
                else -> Errors.noWhenBranch<String>()
            }
            val workManager = WorkManager.getInstance(context.applicationContext)
            // The single request is enqueued as a unique chain under workName with the caller's
            // policy.
            WorkChain(workManager, workName, policy, listOf(request), 0).enqueue()
        }

        @JvmStatic
        fun schedulePeriodic(context: Context, initialDelay: Long = 0L, updatePolicy: ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP) {
            val requestBuilder = RequestBuilder(PimiWorker::class.java, 1)
            val workSpec = requestBuilder.workSpec
            // Every 30 minutes, flex window clamped to at least 5 minutes
            workSpec.intervalDuration = 1800000L
            workSpec.flexDuration = Helpers.clamp(1800000L, PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS, 1800000L)
            // The caller's delay is applied to the same work spec after the interval and flex are
            // set.
            requestBuilder.workSpec.initialDelay = initialDelay
            // The delay is accepted only when adding it to the current time cannot overflow a
            // Long; otherwise the method ends at the error below without enqueuing anything.
            if (Long.MAX_VALUE - System.currentTimeMillis() > requestBuilder.workSpec.initialDelay) {
                val request = requestBuilder.build() as PeriodicWorkRequest
                val workManager = WorkManager.getInstance(context.applicationContext)
                // UPDATE goes straight to the periodic unique-work call. Every other policy is
                // mapped to a one-off policy, with KEEP left as KEEP and all others turned into
                // REPLACE, and then enqueued through WorkChain under the same name.
                if (updatePolicy == ExistingPeriodicWorkPolicy.UPDATE) {
                    workManager.enqueueUniquePeriodicWork("periodic-update-jdoe-pimi-widget", updatePolicy, request)
                    return
                }
                val policy = if (updatePolicy == ExistingPeriodicWorkPolicy.KEEP) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.REPLACE
                WorkChain(workManager, "periodic-update-jdoe-pimi-widget", policy, Collections.singletonList(request), 0).enqueue()
                return
            }
            Errors.illegalArgument<Unit>("The given initial delay is too large and will cause an overflow!")
        }

        // Flag 4 in [flags] selects the pattern with minutes, flag 8 the system time zone.
        @JvmStatic
        fun formatTime(context: Context, time: Long, id: ZoneId, flags: Int): String {
            // A clear flag 4 means the hour-only skeleton; for example flags 12 give hours with
            // minutes in the system zone.
            val hourOnly = (flags and 4) == 0
            var zone = id
            if ((flags and 8) != 0) {
                // With flag 8 set, the given zone is ignored.
                zone = ZoneId.systemDefault()
            }
            // In 24-hour mode the "Hm" skeleton is used whatever the flags say. Otherwise "ha"
            // gives hour with a day-period marker and "hm" adds minutes, and
            // getBestDateTimePattern reorders the skeleton for the default locale.
            val formatter = DateTimeFormatter.ofPattern(
                DateFormat.getBestDateTimePattern(
                    Locale.getDefault(),
                    if (DateFormat.is24HourFormat(context)) "Hm" else if (hourOnly) "ha" else "hm"
                ), Locale.getDefault()
            )
            // The epoch-millisecond value is read as an instant and shown as wall time in the
            // chosen zone.
            return formatter.format(Instant.ofEpochMilli(time).atZone(zone))
        }

    }
}
