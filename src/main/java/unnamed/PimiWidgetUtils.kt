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
import kotlin.math.roundToInt
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class PimiWidgetUtils(@JvmField val kind: Byte) :
    SocketAdapterFactory, TlsSocketHook, PlatformHook, SocketInspector, ProtocolHook {

    override fun applyConfiguration(config: HookConfig, enabled: Boolean) {}

    override fun isGmsConscrypt(socket: SSLSocket): Boolean = socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.")

    override fun buildSocketAdapter(socket: SSLSocket): SocketAdapter {
        var cls: Class<*> = socket.javaClass
        val orig = cls
        // Walks up the superclass chain and throws once it passes the top without finding the
        // class.
        while (cls.simpleName != "OpenSSLSocketImpl")
            cls = cls.superclass ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $orig")
        // getDeclaredMethod finds only a method declared on this exact class, not an inherited
        // one.
        val setUseSessionTickets = cls.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
        // The result is unused, but the call throws NoSuchMethodException if the method is absent.
        cls.getMethod("setHostname", String::class.java)
        val getAlpnSelectedProtocol = cls.getMethod("getAlpnSelectedProtocol")
        val setAlpnProtocols = cls.getMethod("setAlpnProtocols", ByteArray::class.java)
        return SslSocketAdapter(cls, setUseSessionTickets, getAlpnSelectedProtocol, setAlpnProtocols)
    }

    override fun install2(client: Client, plugin: ClientPlugin) {
        // Kinds 0 to 3 are matched exactly, and every other kind takes the last branch. A plugin
        // of the wrong type fails the cast.
        when (kind.toInt()) {
            0 -> {
                val sendPlugin = plugin as SendInterceptPlugin
                val pluginName = SendPipelinePlugin.instance
                // Kind 0 needs SendPipelinePlugin installed first, otherwise it throws
                // IllegalStateException.
                val installed = client.attributes.getOrNull(PluginRegistry.installedKey) as AttributeMap?
                val found = installed?.getOrNull(SendPipelinePlugin.key)
                    ?: throw IllegalStateException(
                        "Plugin $pluginName is not installed. Consider using `install(${SendPipelinePlugin.key})` in client config first."
                    )
                (found as SendPipelinePlugin).interceptors.add(SendInterceptor(sendPlugin, client, null))
            }

            1 -> {
                val transformPlugin = plugin as RequestTransformPlugin
                client.requestPipeline.intercept(RequestPhases.render, RequestBlock(transformPlugin, null, 4))
            }

            2 -> {
                val sendPlugin = plugin as SendInterceptPlugin
                client.requestPipeline.intercept(RequestPhases.render, RequestBlock(sendPlugin, null, 5))
            }

            3 -> {
                val contentPlugin = plugin as ContentPlugin
                client.requestPipeline.intercept(RequestPhases.send, SendBlock(contentPlugin, null, 2))
            }

            else -> {
                val contentPlugin = plugin as ContentPlugin
                client.responsePipeline.intercept(ResponsePhases.transform, ResponseBlock(contentPlugin, null, 4))
            }
        }
    }

    override fun isFallback(config: HookConfig): Boolean = false

    suspend fun fetchProviderData(context: Context, location: WeatherLocation): WeatherState {
        val url = buildForecastRequest(location, "unixtime")
        Loggers.main.log()
        val client = HttpClients.shared
        val requestSpec = RequestSpec()
        Helpers.setUrl(requestSpec.url, url)
        val response = RequestStatement(requestSpec, client).execute()
        val call = response.call
        // The Kotlin type is optional for decoding the body
        var kotlinType: KType? = null
        // If typeOf fails, decoding still proceeds with the class alone.
        try {
            kotlinType = typeOf<ProviderData>()
        } catch (e: Throwable) {
        }
        val data = call.receive(BodyType(ProviderData::class, false, kotlinType)) as ProviderData

        val locationName = location.name
        val minutely = data.minutely
        val daily = data.daily
        val hourly = data.hourly

        // A single unmappable entry aborts the whole fetch, and nothing is cached.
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

        // Indices come from weatherCode, so every other hourly array read here must be at least as
        // long.
        val hourlyWarnings = hourly.weatherCode.indices.map { index ->
            val code = hourly.weatherCode[index].toInt()
            val uvIndex = hourly.uvIndex[index].toInt()
            val uvIndexClearSky = hourly.uvIndexClearSky[index].toInt()
            val cloudCover = hourly.cloudCover[index]
            val apparentTemperature = hourly.apparentTemperature[index]
            val rain = hourly.rain[index]
            // Rain and showers are added before the tests, so 20 mm of rain plus 20 mm of showers
            // reaches the 40 mm threshold.
            val rainShowers = hourly.showers[index] + rain
            val precipitationProbability = hourly.precipitationProbability[index]
            val cape = hourly.cape[index]
            val windGusts = hourly.windGusts[index]

            // The first warning in declaration order whose rule matches wins
            var warning = WarningLevel.NO_WARNING
            // The first level in declaration order whose rule matches is kept, so the combined
            // thunderstorm rules must stay ahead of the single wind and rain rules they include.
            // For example, gusts of 150 with cape 3000 and code 96 give ordinal 0, but the same
            // gusts with cape 1000 give ordinal 2.
            for (level in WarningLevel.entries) {
                val matches = when (level.ordinal) {
                    // Thresholds are in km/h and mm because the request fixes those units. Codes
                    // 95 to 99 are the WMO thunderstorm codes.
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
                    8 -> uvIndex >= 11 || (uvIndexClearSky >= 11 && cloudCover <= 50.0)
                    9 -> uvIndex >= 8 || (uvIndexClearSky >= 8 && cloudCover <= 70.0)
                    // Ordinal 10 never matches. When nothing matches, the result stays NO_WARNING.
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

        val minutelyIsDay = minutely.isDay.map { it.toInt() == 1 }
        // The request asks for unixtime, so values arrive in seconds. For example, 1,700,000,000 s
        // becomes 1,700,000,000,000 ms.
        val minutelyTimes = minutely.time.map { it.toLong() * 1000L }
        val hourlyIsDay = hourly.isDay.map { it.toInt() == 1 }
        val hourlyTimes = hourly.time.map { it.toLong() * 1000L }
        val dailySunrise = daily.sunrise.map { it.toLong() * 1000L }
        val dailySunset = daily.sunset.map { it.toLong() * 1000L }
        val dailyTimes = daily.time.map { it.toLong() * 1000L }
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
        // The cache is written only after every list has been mapped without error.
        WeatherCache.save(context, state)
        return state
    }

    /**
     * Synchronized because the shared map is read and then written.
     */
    @Synchronized
    fun cachedSuite(javaName: String): CipherSuite {
        val instances = CipherSuite.d
        var suite = instances[javaName]
        if (suite == null) {
            // Suites may be registered under either the TLS_ or the SSL_ prefix
            suite = instances[
                if (javaName.startsWith("TLS_")) "SSL_" + javaName.substring(4)
                else if (javaName.startsWith("SSL_")) "TLS_" + javaName.substring(4)
                else javaName
            ]
            if (suite == null) {
                // Unknown names get a new suite, and later calls return that same instance.
                suite = CipherSuite(javaName)
            }
            // The result is also stored under the requested name. A later "SSL_X" lookup then hits
            // directly even when only "TLS_X" was registered.
            instances[javaName] = suite
        }
        return suite
    }

    fun migrate(db: SqlDatabase) {
        when (kind.toInt()) {
            14 -> {
                // This must run before the update below. Rows stamped there no longer have
                // last_enqueue_time 0 but were never enqueued, and must not get period_count 1.
                db.execSql("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0")
                val values = ContentValues(1)
                values.put("last_enqueue_time", System.currentTimeMillis())
                var index = 0
                val whereArgs = arrayOfNulls<Any>(0)
                // Values always holds one column here, so the empty branch is not reached.
                if (values.size() != 0) {
                    val size = values.size()
                    val total = whereArgs.size + size
                    val bindArgs = arrayOfNulls<Any>(total)
                    val builder = StringBuilder("UPDATE ")
                    builder.append(SqlDatabase.conflictClauses[3])
                    builder.append("WorkSpec SET ")
                    var column = 0
                    for (key in values.keySet()) {
                        // A comma goes before every column except the first.
                        builder.append(if (column > 0) "," else "")
                        builder.append(key)
                        bindArgs[column] = values.get(key)
                        builder.append("=?")
                        column++
                    }
                    // WHERE arguments follow the SET values. With none, this loop does nothing.
                    for (argIndex in size until total) {
                        bindArgs[argIndex] = whereArgs[argIndex - size]
                    }
                    val statement = db.compileStatement(
                        builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ").toString()
                    )
                    while (index < total) {
                        val arg = bindArgs[index]
                        // Incremented before binding because SQLite bind indices start at 1.
                        index++
                        when (arg) {
                            null -> (statement as SqlProgram).bindNull(index)
                            is ByteArray -> (statement as SqlProgram).program.bindBlob(index, arg)
                            is Float -> (statement as SqlProgram).bindDouble(index, arg.toDouble())
                            is Double -> (statement as SqlProgram).bindDouble(index, arg)
                            is Long -> (statement as SqlProgram).bindLong(index, arg)
                            is Int -> (statement as SqlProgram).bindLong(index, arg.toLong())
                            is Short -> (statement as SqlProgram).bindLong(index, arg.toLong())
                            is Byte -> (statement as SqlProgram).bindLong(index, arg.toLong())
                            is String -> (statement as SqlProgram).program.bindString(index, arg)
                            is Boolean -> (statement as SqlProgram).bindLong(index, if (arg) 1L else 0L)
                            else -> throw IllegalArgumentException(
                                "Cannot bind $arg at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                            )
                        }
                    }
                    statement.sqlStatement.executeUpdateDelete()
                } else {
                    Errors.illegalArgument("Empty values")
                }
            }

            else -> db.execSql("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
        }
    }

    suspend fun performAll(items: List<*>, runner: BlockRunner) {
        val collected = ArrayList<DeferredAction>()
        // Actions are only collected while the block runs. They are performed after it returns.
        runner.runBlock(CollectBlock(items, collected, null))
        // Every action runs; the first failure is thrown with the later ones suppressed
        var error: Throwable? = null
        for (action in collected) {
            try {
                action.perform()
            } catch (e: Throwable) {
                val first = error
                if (first == null) {
                    error = e
                } else {
                    first.addSuppressed(e)
                }
            }
        }
        val failure = error
        if (failure != null) {
            throw failure
        }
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
        val DEFAULT_HANDLER = PimiWidgetUtils(8)

        @JvmStatic
        fun getWeatherDescription(context: Context, state: WeatherState): String? {
            // Returns null when currentIndex is outside the minutely lists, including negative
            // indices.
            val isDay = state.minutelyIsDay.getOrNull(state.currentIndex()) ?: return null
            val weatherCode = state.minutelyWeatherCodes.getOrNull(state.currentIndex()) ?: return null

            // This depends on the enum's declaration order. Paired ordinals share one string, and
            // the first three differ by day and night.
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
            iconTheme: IconTheme,
            colorMode: ColorMode,
            showUnitSymbol: Boolean
        ): CurrentCondition? {
            val weatherCode = state.minutelyWeatherCodes.getOrNull(state.currentIndex()) ?: return null
            val temp = state.minutelyTemperatures.getOrNull(state.currentIndex()) ?: return null
            val isDay = state.minutelyIsDay.getOrNull(state.currentIndex()) ?: return null

            val temperatureString = formatTemperature(context, temp, unit, showUnitSymbol)
            val weatherIconId = WeatherIcons.iconRes(weatherCode, isDay, iconTheme, colorMode)
            // Keep this mapping in step with getWeatherDescription.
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
        fun decodeHex(s: String): ByteString {
            // An odd length has an unpaired digit and fails.
            if (s.length % 2 != 0) {
                Errors.fail("Unexpected hex string: $s")
            }

            val result = ByteArray(s.length / 2)
            for (i in result.indices) {
                val d1 = ThemeApplier.hexDigit(s[i * 2]) shl 4
                val d2 = ThemeApplier.hexDigit(s[i * 2 + 1])
                // The first digit of each pair is the high nibble. With values 10 and 3, the byte
                // is 10*16+3 = 163, stored as -93.
                result[i] = (d1 + d2).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun createCipherSuite(javaName: String): CipherSuite {
            val suite = CipherSuite(javaName)
            // Replaces any suite already registered under this name.
            CipherSuite.d[javaName] = suite
            return suite
        }

        @JvmStatic
        fun ofByteArray(bytes: ByteArray): ByteString {
            val length = bytes.size
            Bounds.checkRange(bytes.size.toLong(), 0L, length.toLong())
            // Copies, so later writes to the caller's array do not change the result.
            val arr = bytes.copyOfRange(0, length)
            return ByteString(arr)
        }

        @JvmStatic
        fun formatTemperature(context: Context, value: Double, unit: TemperatureUnit, showUnitSymbol: Boolean): String {
            val converted = unit.convert(value)
            // NaN throws, and out-of-range values clamp to the Int limits. roundToInt rounds
            // halves up, so -2.5 gives -2.
            val roundedNumber = when {
                converted.isNaN() -> Errors.illegalArgument("Cannot round NaN value.")
                converted > Integer.MAX_VALUE.toDouble() -> Int.MAX_VALUE
                converted < Integer.MIN_VALUE -> Int.MIN_VALUE
                else -> converted.roundToInt()
            }

            val unitSymbol = context.getString(if (showUnitSymbol) unit.symbolRes else R.string.unit_degree)
            // Hyphen-minus is swapped for the Unicode minus sign, so -3 shows as "−3" followed by
            // the symbol.
            return "${roundedNumber}$unitSymbol".replace('-', '−')
        }

        @JvmStatic
        fun buildForecastRequest(location: WeatherLocation, timeFormat: String): RequestUrl {
            val builder = Helpers.parseUrl("https://api.open-meteo.com/v1/forecast")
            val params = builder.parameters
            params.append("latitude", location.latitude.toString())
            params.append("longitude", location.longitude.toString())
            // Field names must match what ProviderData decodes.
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
            // There are 8 days, 24 hours and 24 quarter-hour steps, which is 6 hours of minutely
            // data.
            params.append("forecast_days", "8")
            params.append("forecast_hours", "24")
            params.append("forecast_minutely_15", "24")
            params.append("timeformat", timeFormat)
            params.append("timezone", "auto")
            // Fixed units that the warning thresholds and unit.convert assume.
            params.append("temperature_unit", "celsius")
            params.append("precipitation_unit", "mm")
            params.append("wind_speed_unit", "kmh")
            return builder.build()
        }

        @JvmStatic
        fun scheduleUpdate(context: Context, mode: RefreshMode, policy: ExistingWorkPolicy) {
            val requestBuilder = RequestBuilder(PimiWorker::class.java, 0)
            val entries = arrayOf(KeyValue("key_update_action", mode.name))
            val dataBuilder = DataBuilder()
            for (entry in entries) {
                dataBuilder.put(entry.value, entry.key as String)
            }
            val data = WorkData(dataBuilder.values)
            DataChecks.verify(data)
            requestBuilder.workSpec.input = data
            val request = requestBuilder.build() as OneTimeRequest
            // Each mode has its own unique work name, so the policy only replaces work of the same
            // mode. The ordinals follow RefreshMode's declaration order.
            val workName = when (mode.ordinal) {
                0 -> "one-time-update-jdoe-pimi-widget"
                1 -> "weather-update-jdoe-pimi-widget"
                2 -> "birthday-update-jdoe-pimi-widget"
                else -> Errors.noWhenBranch()
            }
            val workManager = WorkManagerInstance.getInstance(context.applicationContext)
            WorkChain(workManager, workName, policy, listOf(request), 0).enqueue()
        }

        @JvmStatic
        fun schedulePeriodic(context: Context, initialDelay: Long = 0L, updatePolicy: UpdatePolicy = UpdatePolicy.KEEP) {
            val requestBuilder = RequestBuilder(PimiWorker::class.java, 1)
            val workSpec = requestBuilder.workSpec
            // Every 30 minutes, flex window clamped to at least 5 minutes
            workSpec.intervalDuration = 1800000L
            // clamp(1800000, 300000, 1800000) is 1800000, so the flex window spans the whole
            // 30-minute interval.
            workSpec.flexDuration = Helpers.clamp(1800000L, 300000L, 1800000L)
            requestBuilder.workSpec.initialDelay = initialDelay
            // The current time plus the delay must fit in a Long, otherwise this fails with
            // illegalArgument.
            if (Long.MAX_VALUE - System.currentTimeMillis() > requestBuilder.workSpec.initialDelay) {
                val request = requestBuilder.build() as PeriodicRequest
                val workManager = WorkManagerInstance.getInstance(context.applicationContext)
                // UPDATE runs as a pending task on the serial executor. KEEP maps to KEEP, and any
                // other policy maps to REPLACE.
                if (updatePolicy == UpdatePolicy.UPDATE) {
                    val tracer = workManager.configuration.tracer
                    val executor = workManager.taskExecutor.serialExecutor as SerialExecutor
                    val task = PendingTask(12)
                    task.workManager = workManager
                    task.request = request
                    Helpers.launchOperation(tracer, "enqueueUniquePeriodic_periodic-update-jdoe-pimi-widget", executor, task)
                    return
                }
                val policy = if (updatePolicy == UpdatePolicy.KEEP) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.REPLACE
                WorkChain(workManager, "periodic-update-jdoe-pimi-widget", policy, Collections.singletonList(request), 0).enqueue()
                return
            }
            Errors.illegalArgument("The given initial delay is too large and will cause an overflow!")
        }

        // Bit 4 of [defaults] selects the pattern with minutes, bit 8 the system time zone.
        @JvmStatic
        fun formatTime(context: Context, time: Long, id: ZoneId, defaults: Int): String {
            val hourOnly = (defaults and 4) == 0
            var zone = id
            if ((defaults and 8) != 0) {
                // With bit 8 set, the given zone is ignored.
                zone = ZoneId.systemDefault()
            }
            val formatter = DateTimeFormatter.ofPattern(
                DateFormat.getBestDateTimePattern(
                    Locale.getDefault(),
                    if (DateFormat.is24HourFormat(context)) "Hm" else if (hourOnly) "ha" else "hm"
                ), Locale.getDefault()
            )
            return formatter.format(Instant.ofEpochMilli(time).atZone(zone))
        }

        @JvmStatic
        fun encodeUtf8(text: String): ByteString {
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val arr = text.toByteArray()
            val str = ByteString(arr)
            str.e = text
            return str
        }
    }
}
