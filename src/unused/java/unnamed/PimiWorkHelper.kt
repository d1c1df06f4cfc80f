/*
 * Gathers widget helpers behind one integer kind: static helpers schedule background updates,
 * build and fetch a weather forecast, keep a heap of async timeouts and turn strings into byte
 * blocks, while instance methods react differently depending on kind. Weather data goes from
 * buildForecastRequest into fetchWeatherData, which runs a GET, maps its three forecast sections
 * into conditions and hourly warnings, saves the result and returns it. The timeout helpers share
 * the static heap in AsyncTimeout.head and its condition: scheduleTimeout inserts a node and may
 * wake the watchdog, and takeTimedOutNode waits on that condition and removes expired nodes.
 * Cipher suites share the static TlsCipher.instances map.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import com.zalvavan.pimiwidget.exception.WeatherMappingException
import com.zalvavan.pimiwidget.worker.PimiWorker
import io.ktor.client.request.HttpRequestBuilder
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocket
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * The kind field picks the branch taken in dispatchEvent and migrateWorkSpecs; the socket and
 * cipher methods ignore it.
 */
class PimiWorkHelper(@JvmField val kind: Int) :
    ConnectionSpecListener, SocketAdapterFactory, PluginInstaller, WorkTracer, MigrationSpec {

    companion object {
        /**
         * Shared instances for kinds 0 to 8; dispatchEvent compares against their kind values, so
         * only 0, 1 and 2 get their own branch.
         */
        @JvmField val KIND_0 = PimiWorkHelper(0)
        @JvmField val KIND_1 = PimiWorkHelper(1)
        @JvmField val KIND_2 = PimiWorkHelper(2)
        @JvmField val KIND_3 = PimiWorkHelper(3)
        @JvmField val KIND_4 = PimiWorkHelper(4)
        @JvmField val KIND_5 = PimiWorkHelper(5)
        @JvmField val KIND_6 = PimiWorkHelper(6)
        @JvmField val KIND_7 = PimiWorkHelper(7)
        @JvmField val KIND_8 = PimiWorkHelper(8)

        /**
         * Always creates a new TlsCipher and replaces any entry already stored under s, unlike
         * getCipherSuite, which reuses existing entries.
         */
        @JvmStatic
        fun registerCipherSuite(helper: PimiWorkHelper, s: String): TlsCipher {
            val h = TlsCipher(s)
            TlsCipher.instances[s] = h
            return h
        }

        /**
         * Case-insensitive string hash built as x * 31 + lowercased char code, wrapping on Int
         * overflow; "AB" and "ab" both give 97 * 31 + 98 = 3105.
         */
        @JvmStatic
        fun hashCodeIgnoreCase(s: String): Int {
            var x = 0
            for (c in s) x = x * 0x1f + c.lowercaseChar().code
            return x
        }

        /**
         * Computes the node's absolute timeoutAt, inserts it into the shared heap and starts the
         * watchdog thread lazily on first use.
         */
        @JvmStatic
        fun scheduleTimeout(c: AsyncTimeout) {
            // The first call creates the watchdog sentinel and a daemon thread, so a pending
            // timeout never keeps the JVM alive.
            if (AsyncTimeout.watchdog == null) {
                AsyncTimeout.watchdog = AsyncTimeout()
                val thread: Thread = WatchdogThread("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }
            val nanoTime = System.nanoTime()
            val timeoutNanos = c.timeoutNanos
            val hasDeadline = c.hasDeadline
            // With both a timeout and a deadline the sooner one wins: timeout 5 s and deadline 3 s
            // away give now + 3 s. A node with neither is rejected by the AssertionError below.
            if (timeoutNanos != 0L && hasDeadline) {
                c.timeoutAt = Math.min(timeoutNanos, c.deadlineNanoTime() - nanoTime) + nanoTime
            } else if (timeoutNanos != 0L) {
                c.timeoutAt = nanoTime + timeoutNanos
            } else if (hasDeadline) {
                c.timeoutAt = c.deadlineNanoTime()
            } else {
                throw AssertionError()
            }

            val h = AsyncTimeout.head
            // The heap uses 1-based slots with slot 0 unused, so size doubles as the index of the
            // new last slot.
            val size = h.size + 1
            h.size = size
            val nodes = h.nodes as Array<AsyncTimeout?>
            // Grow the heap array when it is full
            if (size == nodes.size) {
                val grown = arrayOfNulls<AsyncTimeout>(size * 2)
                nodes.copyInto(grown)
                h.nodes = grown
            }
            h.insertAt(size, c)

            // The node became the earliest deadline: wake the watchdog
            if (c.index == 1) {
                AsyncTimeout.condition.signal()
            }
        }

        /**
         * Called in a loop by the watchdog. A null return means it waited and the caller must
         * check again; the watchdog sentinel means the heap stayed empty for the whole idle
         * timeout; any other result is an expired node already removed.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeTimedOutNode(): AsyncTimeout? {
            val h = AsyncTimeout.head
            // Slot 1 of the heap holds the node with the earliest deadline
            val node = (h.nodes as Array<AsyncTimeout?>)[1]

            // On an empty heap, wait up to the idle timeout and return the sentinel only if the
            // heap is still empty and the full idle time has passed, so early wake-ups are not
            // taken for idleness.
            if (node == null) {
                val start = System.nanoTime()
                AsyncTimeout.condition.await(AsyncTimeout.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                return if ((h.nodes as Array<AsyncTimeout?>)[1] == null && System.nanoTime() - start >= AsyncTimeout.idleTimeoutNanos) {
                    AsyncTimeout.watchdog
                } else {
                    null
                }
            }

            val waitNanos = node.timeoutAt - System.nanoTime()

            // The earliest node has not expired yet: sleep until its timeoutAt or until a signal,
            // then return null so the caller reads the heap again, because a new earlier node may
            // have arrived.
            if (waitNanos > 0L) {
                AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }

            // The expired node leaves the heap before its state is set to 2, so it cannot be
            // returned a second time.
            h.remove(node)
            node.state = 2
            return node
        }

        /**
         * Each pair of characters becomes one byte, high digit first: "1f" gives (1 shl 4) + 15 =
         * 31. An odd-length string is reported through Diagnostics.badInput and gives null.
         */
        @JvmStatic
        fun decodeHex(s: String): ByteBlock? {
            if (s.length % 2 == 0) {
                val byteCount = s.length / 2
                val bytes = ByteArray(byteCount)
                for (i in 0 until byteCount) {
                    val pos = i * 2
                    val high = HexDigits.digitValue(s[pos]) shl 4
                    bytes[i] = (HexDigits.digitValue(s[pos + 1]) + high).toByte()
                }
                val result = ByteBlock()
                result.data = bytes
                return result
            }
            Diagnostics.badInput("Unexpected hex string: $s")
            return null
        }

        /**
         * Keeps the source string next to its UTF-8 bytes, so the text does not have to be decoded
         * again.
         */
        @JvmStatic
        fun encodeUtf8(e: String): ByteBlock {
            val bytes = e.toByteArray(Charsets.UTF_8)
            val result = ByteBlock()
            result.data = bytes
            result.utf8 = e
            return result
        }

        /**
         * Enqueues one unique one-time worker run, passing the action name under
         * key_update_action; policy decides what happens when work with the same name already
         * exists.
         */
        @JvmStatic
        fun enqueueOneTimeUpdate(context: Context, n1: UpdateAction, ms1: ExistingWorkPolicy) {
            val wb = WorkManagerHolder(0, PimiWorker::class.java)
            val pairs = arrayOf(Pair("key_update_action", n1.name))
            val dataBuilder = InputDataBuilder()
            val pair = pairs[0]
            dataBuilder.put(pair.first, pair.second)
            val inputData = XInputData(dataBuilder.values)
            WorkHelpers.encode(inputData)
            wb.workSpec.input = inputData
            val request = wb.build() as OneTimeWorkRequest

            // The unique work name depends on the action's ordinal; only ordinals 0 to 2 are
            // handled, and any other is reported and the method returns without enqueueing.
            val name = when (n1.ordinal) {
                0 -> "one-time-update-acme-pimi-widget"
                1 -> "weather-update-acme-pimi-widget"
                2 -> "birthday-update-acme-pimi-widget"
                else -> {
                    Diagnostics.noWhenBranch()
                    return
                }
            }

            val wm = WorkManagerHolder2.getInstance(context.applicationContext)
            val tk = InsertTask(wm, name, ms1, listOf(request), 0)
            tk.enqueue()
        }

        /**
         * Schedules the periodic worker every 1,800,000 ms (30 minutes) under a single unique
         * name, starting after g milliseconds.
         */
        @JvmStatic
        fun enqueuePeriodicUpdate(context: Context, g: Long, ls1: ExistingPeriodicPolicy) {
            val wb = WorkManagerHolder(1, PimiWorker::class.java)
            val spec = wb.workSpec
            spec.intervalDuration = 1800000L
            spec.flexDuration = androidx.datastore.preferences.protobuf.n.b(1800000L, 300000L, 1800000L)
            wb.workSpec.initialDelay = g

            // Rejects a delay that would overflow when added to the current wall-clock time; it is
            // reported and nothing is enqueued.
            if (Long.MAX_VALUE - System.currentTimeMillis() > wb.workSpec.initialDelay) {
                val wi = wb.build() as PeriodicWorkRequest
                val wm = WorkManagerHolder2.getInstance(context.applicationContext)
                val ep = ls1

                // UPDATE goes through a separate task run on the serial executor with a trace
                // label; every other policy is mapped onto a one-time policy, with KEEP kept and
                // anything else becoming REPLACE.
                if (ep == ExistingPeriodicPolicy.UPDATE) {
                    val tracer = wm.configuration.tracer
                    val label = "enqueueUniquePeriodic_" + "periodic-update-acme-pimi-widget"
                    val executor = wm.taskExecutor.serialExecutor

                    val task = UpdateRequestBuilder(12)
                    task.workManager = wm
                    task.request = wi

                    androidx.datastore.preferences.protobuf.n.l(tracer, label, executor, task)
                } else {
                    val ms1 = when (ep) {
                        ExistingPeriodicPolicy.KEEP -> ExistingWorkPolicy.KEEP
                        else -> ExistingWorkPolicy.REPLACE
                    }
                    val tk = InsertTask(wm, "periodic-update-acme-pimi-widget", ms1,
                        Collections.singletonList(wi), 0)
                    tk.enqueue()
                }
            } else {
                Diagnostics.invalidArgument("The given initial delay is too large and will cause an overflow!")
                return
            }
        }

        /**
         * Always uses no initial delay; if bit 4 of i is set, KEEP replaces the given policy, so i
         * = 4 forces KEEP and i = 0 passes ls1 through.
         */
        @JvmStatic
        fun enqueuePeriodicUpdateWithDefaults(context: Context, ls1: ExistingPeriodicPolicy, i: Int) {
            enqueuePeriodicUpdate(context, 0L, if ((i and 4) != 0) ExistingPeriodicPolicy.KEEP else ls1)
        }

        /**
         * Builds the forecast URL for the target's coordinates, asking for daily, hourly and
         * 15-minute series in Celsius, millimetres and km/h; s sets the time format, and
         * fetchWeatherData passes "unixtime".
         */
        @JvmStatic
        fun buildForecastRequest(mb: WidgetTarget, s: String): HttpRequest {
            val builder = androidx.datastore.preferences.protobuf.n.a("https://api.open-meteo.com/v1/forecast")
            val queryList = builder.parameters

            queryList.append("latitude", mb.latitude.toString())
            queryList.append("longitude", mb.longitude.toString())
            queryList.append("daily", "weather_code,temperature_2m_max,temperature_2m_min,cloud_cover_mean,cape_max,precipitation_probability_max,visibility_mean")
            queryList.append("hourly", "temperature_2m,weather_code,is_day,cloud_cover,uv_index,uv_index_clear_sky,visibility,apparent_temperature,rain,showers,precipitation_probability,wind_gusts_10m,cape")
            queryList.append("minutely_15", "temperature_2m,weather_code,cloud_cover,precipitation_probability,visibility,cape,is_day,apparent_temperature,wind_direction_10m,wind_speed_10m,wind_gusts_10m,relative_humidity_2m,dew_point_2m,uv_index,uv_index_clear_sky,pressure_msl")
            queryList.append("forecast_days", "8")
            queryList.append("forecast_hours", "24")
            queryList.append("forecast_minutely_15", "24")
            queryList.append("timeformat", s)
            queryList.append("timezone", "auto")
            queryList.append("temperature_unit", "celsius")
            queryList.append("precipitation_unit", "mm")
            queryList.append("wind_speed_unit", "kmh")

            return builder.build()
        }
    }

    /**
     * Does nothing, and supportsConnectionSpec below always says no.
     */
    override fun applyConnectionSpec(spec: ConnectionSpec, enable: Boolean) {
    }

    override fun supportsConnectionSpec(spec: ConnectionSpec): Boolean {
        return false
    }

    /**
     * Matches by class-name prefix only, so subclasses in that package match too.
     */
    override fun isConscryptSocket(socket: SSLSocket): Boolean {
        return socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.")
    }

    /**
     * Walks up from the socket's class to the superclass named OpenSSLSocketImpl and looks up its
     * methods by reflection; a missing class ends in AssertionError, a missing method in
     * NoSuchMethodException.
     */
    @Throws(NoSuchMethodException::class)
    override fun createSocketAdapter(socket: SSLSocket): SocketAdapter {
        var socketClass: Class<*> = socket.javaClass
        while (socketClass.simpleName != "OpenSSLSocketImpl") {
            socketClass = socketClass.superclass ?: throw AssertionError(
                "No OpenSSLSocketImpl superclass of socket of type ${socket.javaClass}"
            )
        }
        val adapter = OpenSslSocketAdapter()
        adapter.socketClass = socketClass
        // getDeclaredMethod finds setUseSessionTickets only if it is declared on that exact class;
        // the other lookups use getMethod, which also finds inherited public methods.
        adapter.setUseSessionTickets = socketClass.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
        // Only checks that the method exists
        socketClass.getMethod("setHostname", String::class.java)
        adapter.getAlpnSelectedProtocol = socketClass.getMethod("getAlpnSelectedProtocol")
        adapter.setAlpnProtocols = socketClass.getMethod("setAlpnProtocols", ByteArray::class.java)
        return adapter
    }

    /**
     * Kinds 0 and 1 add request interceptors before sending, kind 2 adds a request transform, and
     * every other kind adds a response transform. A plugin of the wrong type for the branch fails
     * with ClassCastException.
     */
    override fun dispatchEvent(h: FlowHolder, uy: ClientPlugin) {
        when (this.kind) {
            PimiWorkHelper.KIND_0.kind -> {
                val block = uy as RequestHook
                h.requestPipeline.intercept(RequestPhases.BEFORE, PluginInterceptor(block, null, 4))
            }
            PimiWorkHelper.KIND_1.kind -> {
                val block = uy as RequestFilter
                h.requestPipeline.intercept(RequestPhases.BEFORE, QueryInterceptor(block, null, 2))
            }
            PimiWorkHelper.KIND_2.kind -> {
                val block = uy as ContentPlugin
                h.requestPipeline.intercept(RequestPhases.TRANSFORM, PluginInterceptor(block, null, 5))
            }
            else -> {
                val block = uy as ContentPlugin
                h.responsePipeline.intercept(ResponsePhases.TRANSFORM, ResponseInterceptor(block, null, 4))
            }
        }
    }

    /**
     * Fetches the forecast, maps it into a WeatherData, saves it to WeatherStore and returns it.
     * Failures of the request or body read, a null body, or an unmappable entry are thrown; null
     * is returned only if WarningType has an entry that the ordinal switch below does not handle.
     */
    suspend fun fetchWeatherData(context: Context, repo: WidgetTarget): WeatherData? {
        val url = buildForecastRequest(repo, "unixtime")
        CallArguments.check(arrayOf<Any?>())
        val client = ApiClient.client

        // Copy the built URL into a GET request
        val request = HttpRequestBuilder()
        val urlBuilder = request.url
        urlBuilder.protocol = url.protocolOrNull
        urlBuilder.host = url.host
        val port = url.specifiedPort
        // A specified port of 0 means none was given, so the protocol's default port is used
        // instead.
        urlBuilder.setPort(if (port != 0) port else url.protocol.defaultPort)
        UrlEncoding.setEncodedPath(urlBuilder, url.encodedPath.value as String)
        urlBuilder.encodedUser = url.encodedUser.value as String
        urlBuilder.encodedPassword = url.encodedPassword.value as String
        val encodedParameters = ParameterList(1)
        encodedParameters.appendAll(UrlEncoding.parseQuery(url.encodedQuery.value as String))
        urlBuilder.encodedParameters = encodedParameters
        urlBuilder.parameters = UrlParameters(encodedParameters)
        urlBuilder.encodedFragment = url.encodedFragment.value as String
        urlBuilder.trailingQuery = url.trailingQuery
        request.method = RequestMethod.GET

        val statement = RequestStatement(24)
        statement.builder = request
        statement.client = client
        val resp = statement.execute() as WebResponse
        val call = resp.call()

        val bodyClass = ProviderData::class
        var bodyType: KType? = null
        // If typeOf fails, the body is read with only the class, not the full Kotlin type.
        try {
            bodyType = typeOf<ProviderData>()
        } catch (e: Throwable) {
            // The Kotlin type is optional for reading the body
        }
        val typeInfo = BodyType()
        typeInfo.type = bodyClass
        typeInfo.kotlinType = bodyType
        val body = call.readBody(typeInfo)
            ?: throw NullPointerException("null cannot be cast to non-null type com.zalvavan.pimiwidget.weather.ProviderData")
        val weather = body as ProviderData

        val geofenceId = repo.label
        val currentBump = weather.minutely
        val empty = weather.daily
        val dailyIndices = weather.hourly

        val minuteList = ArrayList<WeatherCondition>()

        for (i in currentBump.weatherCode.indices) {
            minuteList.add(
                WeatherCodes.toCondition(
                    (currentBump.weatherCode[i] as Number).toDouble().toInt(),
                    (currentBump.cloudCover[i] as Number).toDouble(),
                    (currentBump.precipitationProbability[i] as Number).toDouble(),
                    (currentBump.visibility[i] as Number).toDouble(),
                    (currentBump.cape[i] as Number).toDouble()
                ) ?: throw WeatherMappingException("Failed to map minutely data")
            )
        }

        val hourList = ArrayList<WeatherCondition>()

        for (i in dailyIndices.weatherCode.indices) {
            hourList.add(
                WeatherCodes.toCondition(
                    (dailyIndices.weatherCode[i] as Number).toDouble().toInt(),
                    (dailyIndices.cloudCover[i] as Number).toDouble(),
                    (dailyIndices.precipitationProbability[i] as Number).toDouble(),
                    (dailyIndices.visibility[i] as Number).toDouble(),
                    (dailyIndices.cape[i] as Number).toDouble()
                ) ?: throw WeatherMappingException("Failed to map hourly data")
            )
        }

        val dayList = ArrayList<WeatherCondition>()

        for (i in empty.weatherCode.indices) {
            dayList.add(
                WeatherCodes.toCondition(
                    (empty.weatherCode[i] as Number).toDouble().toInt(),
                    (empty.cloudCover[i] as Number).toDouble(),
                    (empty.precipitationProbability[i] as Number).toDouble(),
                    (empty.visibility[i] as Number).toDouble(),
                    (empty.cape[i] as Number).toDouble()
                ) ?: throw WeatherMappingException("Failed to map daily data")
            )
        }

        val warningList = ArrayList<WarningType>()

        // One warning per hourly entry. The local names do not match their sources: temp reads
        // windGusts, gustSum is showers plus rain, humidity is precipitationProbability, windSpeed
        // is apparentTemperature, rain and showers are the UV indexes, and precip is cloudCover.
        for (i in dailyIndices.weatherCode.indices) {
            val weatherCode = (dailyIndices.weatherCode[i] as Number).toDouble().toInt()
            val rain = (dailyIndices.uvIndex[i] as Number).toDouble().toInt()
            val showers = (dailyIndices.uvIndexClearSky[i] as Number).toDouble().toInt()
            val precip = (dailyIndices.cloudCover[i] as Number).toDouble()
            val windSpeed = (dailyIndices.apparentTemperature[i] as Number).toDouble()
            val windGust = (dailyIndices.rain[i] as Number).toDouble()
            val gustSum = (dailyIndices.showers[i] as Number).toDouble() + windGust
            val humidity = (dailyIndices.precipitationProbability[i] as Number).toDouble()
            val cape = (dailyIndices.cape[i] as Number).toDouble()
            val temp = (dailyIndices.windGusts[i] as Number).toDouble()

            // The first warning in declaration order whose condition holds wins
            var warning = WarningType.NO_WARNING
            // Candidates are tried in ordinal order and the first match is kept; if none matches,
            // NO_WARNING stays. For example windGusts 150, cape 3000 and code 96 match ordinal 0,
            // but with cape 1000 they first match ordinal 2.
            for (candidate in WarningType.entries) {
                val matches = when (candidate.ordinal) {
                    0 -> (temp >= 140.0 || gustSum >= 40.0 && humidity >= 90.0) && cape >= 2500.0 && weatherCode in 95..99
                    1 -> gustSum >= 40.0 && humidity >= 90.0
                    2 -> temp >= 140.0
                    3 -> (temp >= 105.0 || gustSum >= 25.0 && humidity >= 70.0) && cape >= 1500.0 && weatherCode in 95..99
                    4 -> gustSum >= 25.0 && humidity >= 70.0
                    5 -> temp >= 105.0
                    6 -> windSpeed >= 43.0
                    7 -> windSpeed >= 38.0
                    // Matches when uvIndex is at least 11, or when uvIndexClearSky is at least 11
                    // and cloudCover is 50 or less; uvIndex 9, clear-sky 12 and cloud 40 match.
                    8 -> !(rain < 11 && (showers < 11 || !(precip <= 50.0)))
                    9 -> !(rain < 8 && (showers < 8 || !(precip <= 70.0)))
                    // Ordinal 10 never matches, so it is never chosen.
                    10 -> false
                    else -> {
                        Diagnostics.noWhenBranch()
                        return null
                    }
                }
                if (matches) {
                    warning = candidate
                    break
                }
            }
            warningList.add(warning)
        }

        // An is_day value of exactly 1 means daytime; any other value means night.
        val minutelyIsDay = currentBump.isDay.map { (it as Number).toDouble().toInt() == 1 }
        // Times arrive in seconds because the request asks for unixtime, and are turned into epoch
        // milliseconds.
        val minutelyTimes = currentBump.time.map { (it as Number).toDouble().toLong() * 1000L }
        val hourlyIsDay = dailyIndices.isDay.map { (it as Number).toDouble().toInt() == 1 }
        val hourlyTimes = dailyIndices.time.map { (it as Number).toDouble().toLong() * 1000L }
        val dailyTimes = empty.time.map { (it as Number).toDouble().toLong() * 1000L }
        val currentTimeMillis = System.currentTimeMillis()

        val result = WeatherData()
        result.minutelyForecast = minuteList
        result.minutelyTemperatureArray = currentBump.temperature
        result.minutelyApparentTemperatureArray = currentBump.apparentTemperature
        result.minutelyWindDirectionArray = currentBump.windDirection
        result.minutelyWindSpeedArray = currentBump.windSpeed
        result.minutelyWindGustsArray = currentBump.windGusts
        result.minutelyRelativeHumidityArray = currentBump.relativeHumidity
        result.minutelyDewPointArray = currentBump.dewPoint
        result.minutelyUvIndexArray = currentBump.uvIndex
        result.minutelyUvIndexClearSkyArray = currentBump.uvIndexClearSky
        result.minutelyPressureArray = currentBump.pressure
        result.minutelyTimeArray = minutelyTimes
        result.minutelyIsDayArray = minutelyIsDay
        result.hourlyForecast = hourList
        result.hourlyTemperatureArray = dailyIndices.temperature
        result.hourlyIsDayArray = hourlyIsDay
        result.hourlyWarningArray = warningList
        result.hourlyTimeArray = hourlyTimes
        result.dailyForecast = dayList
        result.dailyMaxTemperatureArray = empty.maxTemperature
        result.dailyMinTemperatureArray = empty.minTemperature
        result.dailyTimeArray = dailyTimes
        result.timestamp = currentTimeMillis
        result.geofenceId = geofenceId

        // The result is saved before it is returned, so a caller gets data that has already been
        // stored.
        WeatherStore.instance.save(context, result)
        return result
    }

    /**
     * Synchronized, so lookups and inserts into the shared map cannot interleave between calls to
     * this method.
     */
    @Synchronized
    fun getCipherSuite(s: String): TlsCipher {
        val m = TlsCipher.instances
        var result = m[s]
        if (result == null) {
            // The same suite may be registered under its TLS_ or SSL_ name
            val variantKey = when {
                s.startsWith("TLS_") -> "SSL_" + s.substring(4)
                s.startsWith("SSL_") -> "TLS_" + s.substring(4)
                else -> s
            }
            result = m[variantKey] ?: TlsCipher(s)
            m[s] = result
        }
        return result
    }

    /**
     * Kind 14 runs two updates on WorkSpec rows; any other kind only sets last_enqueue_time to -1
     * where it was 0.
     */
    fun migrateWorkSpecs(db: SupportDatabase) {
        when (this.kind) {
            14 -> {
                // Periodic rows that already have an enqueue time get a period count of 1.
                db.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0")
                // Periodic specs that were never enqueued get the current time
                val values = ContentValues(1)
                values.put("last_enqueue_time", System.currentTimeMillis())
                var index = 0
                val whereArgs = arrayOfNulls<Any>(0)
                // With one value and no where-args the statement becomes "UPDATE ", then
                // conflictValues[3], then "WorkSpec SET last_enqueue_time=? WHERE
                // last_enqueue_time = 0 AND interval_duration <> 0 ", with one argument.
                if (values.size() != 0) {
                    val size = values.size()
                    val total = whereArgs.size + size
                    val args = arrayOfNulls<Any>(total)
                    val builder = StringBuilder("UPDATE ")
                    builder.append(SupportDatabase.conflictValues[3])
                    builder.append("WorkSpec SET ")
                    var column = 0
                    for (key in values.keySet()) {
                        builder.append(if (column > 0) "," else "")
                        builder.append(key)
                        args[column] = values.get(key)
                        builder.append("=?")
                        column++
                    }
                    for (j in size until total) {
                        args[j] = whereArgs[j - size]
                    }
                    if (!TextUtils.isEmpty("last_enqueue_time = 0 AND interval_duration <> 0 ")) {
                        builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ")
                    }
                    val statement = db.compileStatement(builder.toString())
                    // Index is increased before binding because statement parameters count from 1;
                    // the current time is a Long and goes through bindLong at parameter 1.
                    while (index < total) {
                        val arg = args[index]
                        index++
                        when (arg) {
                            null -> (statement as DbProgram).bindNull(index)
                            is ByteArray -> (statement as DbProgram).program.bindBlob(index, arg)
                            is Float -> (statement as DbProgram).bindDouble(index, arg.toDouble())
                            is Double -> (statement as DbProgram).bindDouble(index, arg)
                            is Long -> (statement as DbProgram).bindLong(index, arg)
                            is Int -> (statement as DbProgram).bindLong(index, arg.toLong())
                            is Short -> (statement as DbProgram).bindLong(index, arg.toLong())
                            is Byte -> (statement as DbProgram).bindLong(index, arg.toLong())
                            is String -> (statement as DbProgram).program.bindString(index, arg)
                            is Boolean -> (statement as DbProgram).bindLong(index, if (arg) 1L else 0L)
                            else -> throw IllegalArgumentException(
                                "Cannot bind $arg at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                            )
                        }
                    }
                    // Runs the update; the number of changed rows is ignored.
                    statement.statement.executeUpdateDelete()
                } else {
                    Diagnostics.invalidArgument("Empty values")
                }
            }
            else -> db.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
        }
    }
}
