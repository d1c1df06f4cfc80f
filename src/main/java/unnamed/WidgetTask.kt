package unnamed

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.ContactsContract
import android.view.View
import android.widget.RemoteViews

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import androidx.work.WorkerParameters

import com.zalvavan.pimiwidget.R
import com.zalvavan.pimiwidget.exception.LocationUnavailableException
import com.zalvavan.pimiwidget.widget.PimiWidget

import java.io.FileInputStream
import java.lang.reflect.Constructor
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable

class WidgetTask(@JvmField val kind: Int) : HttpClientHook, SharedTask {

    /** Creates an instance of a [BackgroundWorker]. */
    fun createWorker2(context: Context, className: String, params: WorkerParameters): BackgroundWorker {
        var cls: Class<out BackgroundWorker>
        try {
            // A class that isn't a BackgroundWorker fails here with ClassCastException. It is
            // logged and rethrown.
            cls = Class.forName(className).asSubclass(BackgroundWorker::class.java)
        } catch (t: Throwable) {
            WorkLogs.get().error(WorkerFactoryLog.TAG, "Invalid class: $className", t)
            throw t
        }

        val constructor: Constructor<out BackgroundWorker>
        val instance: BackgroundWorker
        try {
            // Workers must declare a (Context, WorkerParameters) constructor.
            constructor = cls.getDeclaredConstructor(
                Context::class.java,
                WorkerParameters::class.java
            )
            instance = constructor.newInstance(context, params)
        } catch (t: Throwable) {
            WorkLogs.get().error(WorkerFactoryLog.TAG, "Could not instantiate $className", t)
            throw t
        }

        // Each call must produce a fresh worker; reusing an already-run instance is rejected.
        check(!instance.used) {
            "WorkerFactory (" + javaClass.name + ") returned an instance of a ListenableWorker ($className) " +
                    "which has already been invoked. createWorker() must always return a new instance of a " +
                    "ListenableWorker."
        }

        return instance
    }

suspend fun collectSources(context: Context){
    // Removes every stored item, including weather, birthdays, location and status.
    for(item in StoredItem.entries){
        StoreAccess.clearKey(context, item.key)
    }
}


suspend fun findBirthdays(context: Context): Birthdays{
    val today: LocalDate = LocalDate.now()
    val month = today.monthValue
    val day = today.dayOfMonth
    val cached = STORE.loadBirthdays(context)
    // The cache is matched on month and day only, so any earlier result for the same calendar day
    // is reused without querying contacts.
    if (cached != null && cached.month == month && cached.day == day) return cached
    val projection = arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.START_DATE)
    val selection = ContactsContract.Data.MIMETYPE + " = ? AND\n" +
            ContactsContract.CommonDataKinds.Event.TYPE + " = ?"
    val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString())
    // The query may return null. Then the names stay empty, and that empty result is still cached
    // for the day.
    val query = context.contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null)
    val names = mutableListOf<String>()
    query?.use{
        val nameCol = it.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME)
        val dateCol = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE)

        while(it.moveToNext()){
            val name = it.getString(nameCol)
            val startDate = it.getString(dateCol)
            // A non-matching or unparseable date just skips the contact.
            if(matchesMonthDay(month, day, startDate)) names += name
        }
    }
    val result = Birthdays(names, month, day)
    STORE.saveBirthdays(context, result)
    return result
}

    override fun install(client: HttpClientRef, handler: HookHandler) {
        // The kind picks the pipeline and phase. The handler must be the matching handler type, or
        // the cast throws ClassCastException.
        when (kind) {
            1 -> {
                val sendHandler = handler as SendHookHandler
                client.sendPipeline.intercept(SendPhases.MONITORING, SendInterceptor(sendHandler, null, 0))
            }
            2 -> {
                val contentHandler = handler as ContentHookHandler
                val observablePhase = Phase(1)
                observablePhase.name = "ObservableContent"
                val pipeline = client.receivePipeline
                val anchor = ReceivePhases.STATE
                val phases = pipeline.phases
                // Insertion is skipped when hasPhase reports the phase present. The interceptor
                // below is added either way.
                if (!pipeline.hasPhase(observablePhase)) {
                    var index = pipeline.findPhaseIndex(anchor)
                    // The anchor must already be registered on the receive pipeline. Otherwise
                    // installing fails with PhaseException instead of adding an orphan phase.
                    if (index == -1) {
                        throw PhaseException(2, "Phase $anchor was not registered for this pipeline")
                    }
                    // Place the new phase after the anchor and after any phases already inserted after it
                    var next = index + 1
                    val last = phases.lastIndex
                    if (next <= last) {
                        while (true) {
                            // The walk stops at the first entry that is not a PhaseEntry or has no
                            // relation. Entries with another kind of relation are passed over
                            // without moving the insertion point. Example: [STATE, X(after),
                            // Y(after), Z(no relation)] puts the new phase between Y and Z.
                            val entry = phases[next] as? PhaseEntry ?: break
                            val relation = entry.relation ?: break
                            if (relation is AfterRelation) {
                                index = next
                            }
                            if (next == last) break
                            next++
                        }
                    }
                    phases.add(index + 1, PhaseEntry(observablePhase, AfterRelation()))
                }
                pipeline.intercept(observablePhase, ContentInterceptor(contentHandler, null, 0))
            }
            25 -> {
                val contentHandler = handler as ContentHookHandler
                val beforeReceivePhase = Phase(1)
                beforeReceivePhase.name = "BeforeReceive"
                val pipeline = client.responsePipeline
                val anchor = ResponsePhases.RECEIVE
                if (!pipeline.hasPhase(beforeReceivePhase)) {
                    val index = pipeline.findPhaseIndex(anchor)
                    if (index == -1) {
                        throw PhaseException(2, "Phase $anchor was not registered for this pipeline")
                    }
                    // Inserting at the anchor's own index shifts the anchor one place later, so
                    // the new phase runs just before RECEIVE.
                    pipeline.phases.add(index, PhaseEntry(beforeReceivePhase, BeforeRelation()))
                }
                pipeline.intercept(beforeReceivePhase, ReceiveInterceptor(contentHandler, null, 0))
            }
            26 -> {
                val contentHandler = handler as ContentHookHandler
                client.receivePipeline.intercept(ReceivePhases.STATE, ContentInterceptor(contentHandler, null, 1))
            }
            27 -> {
                val contentHandler = handler as ContentHookHandler
                client.receivePipeline.intercept(ReceivePhases.RECEIVE, ReceiveInterceptor(contentHandler, null, 1))
            }
            28 -> {
                val responseHandler = handler as ResponseHookHandler
                client.receivePipeline.intercept(ReceivePhases.AFTER_RECEIVE, ResponseInterceptor(responseHandler, null, 3))
            }
            else -> {
                val contentHandler = handler as ContentHookHandler
                val installed = client.attributes.getOrNull(PluginAttributes.INSTALLED) as AttributeStore?
                val plugin = installed?.getOrNull(SendInterceptorPlugin.KEY)
                // This hook only works when the plugin was installed in the client config first.
                // Otherwise it throws rather than silently dropping the handler.
                if (plugin == null) {
                    throw IllegalStateException(
                        "Plugin " + SendInterceptorPlugin.NAME + " is not installed. Consider using `install(" +
                                SendInterceptorPlugin.KEY + ")` in client config first."
                    )
                }
                (plugin as SendInterceptorPlugin).interceptors.add(PluginInterceptor(contentHandler, client, null))
            }
        }
    }

    suspend fun performRefresh(
        context: Context,
        config: WidgetSettings,
        requestType: RefreshNeed
    ): WorkResult {
        // With weather disabled, no network or location work happens for any request type.
        if (!config.weatherEnabled) return WorkResult.WORK_COMPLETE


        // Dispatch is by enum ordinal, so reordering RefreshNeed constants changes which branch
        // runs. 0 does nothing, 1 fetches only, 2 fetches and redraws weather.
        return when(requestType.ordinal){
            0 -> WorkResult.WORK_COMPLETE
            1, 2 -> {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
                val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

                // The check runs before any location work, so offline runs never touch location
                // services.
                if (!hasInternet) return WorkResult.NETWORK_UNAVAILABLE

                if (requestType.ordinal == 1) {
                    // The weather result is discarded here; only the side effects of fetching
                    // remain, such as the saved location.
                    fetchLocationData(context, config)
                    WorkResult.DATA_FETCH_COMPLETE
                } else {
                    val data = fetchLocationData(context, config)
                    WidgetUpdater.showWeather(context, config, data)
                    WorkResult.DATA_UPDATE_COMPLETE
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    suspend fun scheduleIfNeeded(context: Context, config: WidgetSettings) {
        if(config.birthdaysEnabled) BIRTHDAY_FINDER.findBirthdays(context)
    }

    suspend fun fetchLocationData(context: Context, config: WidgetSettings): WeatherData {
        val location = LOCATION_FINDER.getLocation(context, config.useStoredLocation)
        return WeatherService.DEFAULT.fetchWeather(context, location)
    }

    suspend fun getLocation(context: Context, locationServicesOff: Boolean): LocationData {
        val systemLocationManager = context.getSystemService(LocationManager::class.java)!!

        // Sources are tried in order: recent fused fix, fresh request, then stored value. The
        // first non-null result wins, and if all three are null it throws.
        val location = getCachedLocation(systemLocationManager, context)
            ?: requestFreshLocation(systemLocationManager, context)
            ?: getStoredLocation(systemLocationManager, context, locationServicesOff)
            ?: throw LocationUnavailableException("Failed to obtain location")
        // Every successful lookup is saved, including a stored fallback, so the next stored
        // fallback reuses the latest location.
        STORE.saveLocation(context, location)
        return location
    }

    suspend fun getCachedLocation(manager: LocationManager, context: Context): LocationData? {
        val location = manager.getLastKnownLocation(LocationManager.FUSED_PROVIDER) ?: return null

        // Age is measured against wall-clock time; 3_600_000 ms is one hour. A fix older than an
        // hour is ignored and a fresh request follows.
        val ageMs = System.currentTimeMillis() - location.time
        return if (ageMs > 3_600_000) return null else LocationData(
            location.time,
            location.latitude,
            location.longitude,
            LOCATION_FINDER.describeLocation(context, location), "CachedLocation"
        )
    }

    suspend fun requestFreshLocation(
        manager: LocationManager,
        context: Context
    ): LocationData? {
        // A timeout returns null after 30 seconds, which makes getLocation fall through to the
        // stored location.
        val location = (withTimeoutOrNull(30_000L.milliseconds, TimedTask(manager, context, null, 9)) as Location?)
            ?: return null

        return LocationData(
            location.time,
            location.latitude, location.longitude, LOCATION_FINDER.describeLocation(context, location), "FreshLocation"
        )
    }

    suspend fun getStoredLocation(
        manager: LocationManager,
        context: Context,
        locationServicesOff: Boolean
    ): LocationData? {
        val locationServicesOn = manager.isLocationEnabled
        // The stored location is used only when system location is disabled and the flag argument
        // is true. Otherwise this returns null and getLocation throws.
        if (locationServicesOn || !locationServicesOff) return null

        val stored = STORE.loadLocation(context) ?: return null

        return LocationData(stored.time, stored.latitude, stored.longitude, stored.label, "StoredLocation")
    }

    suspend fun describeLocation(
        context: Context,
        location: Location
    ): String {
        val latDir = if (location.latitude >= 0) "N" else "S"
        val lonDir = if (location.longitude >= 0) "E" else "W"
        // Uses the default locale, so the decimal separator can be a comma. Example: -33.8688,
        // 151.2093 gives "33.87°S, 151.21°E". Zero counts as N or E.
        val fallback = "%.2f°%s, %.2f°%s".format(
            Math.abs(location.latitude), latDir,
            Math.abs(location.longitude), lonDir
        )

        return try {
            (withTimeoutOrNull(30_000L.milliseconds, TimedTask(context, location, null, 10)) as String?)
                ?: fallback
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fallback
        }
    }

    suspend fun updateWidgets(context: Context, request: UpdateRequest): WorkResult {
        val storedData = WidgetUpdater.loadSettings(context)
        // Ordinal 0 falls through to a full redraw. Ordinal 1 skips redrawing and only refreshes,
        // and ordinal 2 redraws birthdays only.
        when(request.ordinal) {
            0 -> {}
            1 -> return performRefresh(context, storedData, RefreshNeed.NEEDS_DATA_AND_REFRESH)
            2 -> {
                val birthdays = BIRTHDAY_FINDER.findBirthdays(context)
                WidgetUpdater.showBirthdays(context, storedData, birthdays)
                return WorkResult.WORK_COMPLETE
            }
            else -> throw NoWhenBranchMatchedException()
        }

        val weather = STORE.loadWeather(context)
        val birthdays = STORE.loadBirthdays(context)
        // This stays NO_ACTION_NEEDED when no widget is placed. Otherwise each widget overwrites
        // it, so the value from the last widget id decides the refresh.
        var refreshNeed = RefreshNeed.NO_ACTION_NEEDED
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, PimiWidget::class.java)
        )
        widgetIds.forEach { widgetId ->
            val layout = when(storedData.style.ordinal) {
                0 -> R.layout.widget
                1 -> R.layout.widget_shadow
                2 -> R.layout.widget_solid
                else -> throw NoWhenBranchMatchedException()
            }

            val views = RemoteViews(context.packageName, layout).apply {
                WidgetBinding.bindCommon(context, this, storedData)
                refreshNeed = androidx.datastore.preferences.protobuf.n.r(context, this, storedData, weather)

                // Exactly one of the birthday and alarm views is visible after this.
                when(WidgetRendering.bindBirthdays(context, this, storedData, birthdays).ordinal){
                    0 -> {
                        setViewVisibility(R.id.widget_birthday, View.GONE)
                        setViewVisibility(R.id.widget_alarm, View.VISIBLE)
                    }
                    1 -> {
                        setViewVisibility(R.id.widget_birthday, View.VISIBLE)
                        setViewVisibility(R.id.widget_alarm, View.GONE)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            // A partial update merges these views into the widget's current ones instead of
            // replacing the whole layout.
            appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
        }
        // This runs after drawing, so this pass shows the birthdays loaded above.
        scheduleIfNeeded(context, storedData)
        return performRefresh(context, config = storedData, refreshNeed)
    }

    suspend fun loadWeather(context: Context): WeatherData? {
        val store = StoredItem.WEATHER.key
        val preferences = (PreferenceStores.get(context).delegate as StoreDelegate).data.first()

        val value = preferences[store] as String?
        if (value != null) {
            // A missing key or undecodable JSON gives null. Other exceptions propagate.
            return try {
                StoreAccess.json.decodeFromString(WeatherData.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    suspend fun loadBirthdays(context: Context): Birthdays? {
        val store = StoredItem.BIRTHDAYS.key
        val preferences = (PreferenceStores.get(context).delegate as StoreDelegate).data.first()

        val value = preferences[store] as String?
        if (value != null) {
            return try {
                // Same rule as loadWeather: a missing key or bad JSON gives null.
                StoreAccess.json.decodeFromString(Birthdays.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    suspend fun loadLocation(context: Context): LocationData?{
        val store = StoredItem.LOCATION.key
        val preferences = (PreferenceStores.get(context).delegate as StoreDelegate).data.first()

        val value = preferences[store] as String?
        if (value != null) {
            return try {
                // Same rule as loadWeather: a missing key or bad JSON gives null.
                StoreAccess.json.decodeFromString(LocationData.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    suspend fun loadStatus(context: Context): WidgetStatus?{
        val store = StoredItem.STATUS.key
        val preferences = (PreferenceStores.get(context).delegate as StoreDelegate).data.first()

        val value = preferences[store] as String?
        if (value != null) {
            return try {
                // Same rule as loadWeather: a missing key or bad JSON gives null.
                StoreAccess.json.decodeFromString(WidgetStatus.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    suspend fun saveWeather(context: Context, info: WeatherData) {
        val store = StoredItem.WEATHER.key
        val rt = PreferenceStores.get(context)

        rt.updateData(EditTransform(SaveTask(store, info, null, 3), null, 1))
    }

    suspend fun saveBirthdays(context: Context, info: Birthdays) {
        val store = StoredItem.BIRTHDAYS.key
        val rt = PreferenceStores.get(context)

        rt.updateData(EditTransform(SaveTask(store, info, null, 0), null, 1))
    }

    suspend fun saveLocation(context: Context, info: LocationData){
        val store = StoredItem.LOCATION.key
        val rt = PreferenceStores.get(context)

        rt.updateData(EditTransform(SaveTask(store, info, null, 1), null, 1))
    }

    suspend fun saveStatus(context: Context, info: WidgetStatus){
        val store = StoredItem.STATUS.key
        val rt = PreferenceStores.get(context)

        rt.updateData(EditTransform(SaveTask(store, info, null, 2), null, 1))
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 14 prints as an empty object; every other kind uses the default text.
            14 -> "{}"
            else -> super.toString()
        }
    }

    companion object {
        @JvmField val SEND_HOOK = WidgetTask(1)
        @JvmField val OBSERVABLE_CONTENT_HOOK = WidgetTask(2)
        @JvmField val KIND_3 = WidgetTask(3)
        @JvmField val BIRTHDAY_FINDER = WidgetTask(4)
        @JvmField val KIND_5 = WidgetTask(5)
        @JvmField val HOLDER = ValueHolder(null)
        @JvmField val KIND_6 = WidgetTask(6)
        @JvmField val KIND_7 = WidgetTask(7)
        @JvmField val KIND_8 = WidgetTask(8)
        @JvmField val KIND_9 = WidgetTask(9)
        @JvmField val STORE = WidgetTask(10)
        @JvmField val KIND_11 = WidgetTask(11)
        @JvmField val KIND_12 = WidgetTask(12)
        @JvmField val EMPTY = WidgetTask(14)
        @JvmField val KIND_15 = WidgetTask(15)
        @JvmField val KIND_16 = WidgetTask(16)
        @JvmField val KIND_17 = WidgetTask(17)
        @JvmField val LOCATION_FINDER = WidgetTask(18)
        @JvmField val KIND_19 = WidgetTask(19)
        @JvmField val KIND_20 = WidgetTask(20)
        @JvmField val MODE_OBJECT_1 = ModeObject(1)
        @JvmField val MODE_OBJECT_0 = ModeObject(0)
        @JvmField val KIND_22 = WidgetTask(22)
        @JvmField val KIND_24 = WidgetTask(24)
        @JvmField val BEFORE_RECEIVE_HOOK = WidgetTask(25)
        @JvmField val STATE_HOOK = WidgetTask(26)
        @JvmField val RECEIVE_HOOK = WidgetTask(27)
        @JvmField val RESPONSE_HOOK = WidgetTask(28)
        @JvmField val PLUGIN_HOOK = WidgetTask(29)

        /** Checks whether a contact event date ("--MM-dd" or ISO date) falls on the given month and day. */
        @JvmStatic
        fun matchesMonthDay(month:Int, day:Int, startDate: String): Boolean{
            try{
                // "--03-14" splits into ["03", "14"] and matches month 3, day 14. A value with
                // three or more parts, such as "--03-14-x", gives false.
                return if(startDate.startsWith("--")){
                    val parts = startDate.substring(2).split("-")
                    parts.size == 2 && parts[0].toInt() == month && parts[1].toInt() == day
                }else{
                    // Full dates such as "1990-03-14" match on month and day regardless of year.
                    val date = LocalDate.parse(startDate)
                    date.monthValue == month && date.dayOfMonth == day
                }
            } catch (e: DateTimeParseException){
                return false
            }catch (e: NumberFormatException){
                return false
            }
        }

        /** Read from a FileInputStream, returns a Preferences instance. */
        @JvmStatic
        fun readPreferences(input: FileInputStream): StoredPreferences {
            val preferences = try {
                PreferenceMapProto.parseFrom(input)
            } catch (ex: InvalidProtocolBufferException) {
                throw CorruptionException("Unable to parse preferences proto.", ex)
            }

            val mutablePreferences = StoredPreferences(false)

            // Keys are collected into a mutable instance, and the result is copied into a frozen
            // one at the end.
            mutablePreferences.checkNotFrozen()
            for ((key, value) in preferences.preferences()) {
                val valueCase = value.valueCaseNumber()
                // Value case 0 maps to -1 and is treated as corruption, like an unset value.
                when (if (valueCase == 0) -1 else ValueCaseMappings.table[ValueCases.ordinalOf(valueCase)]) {
                    -1 -> throw CorruptionException("Value case is null.", null)
                    1 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.booleanValue())
                    2 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.floatValue())
                    3 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.doubleValue())
                    4 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.integerValue())
                    5 -> mutablePreferences.set(PrefKey().also { it.name = key }, value.longValue())
                    6 -> mutablePreferences.set(PrefKeys.stringKey(key), value.stringValue())
                    7 -> {
                        val set = value.stringSetValue().strings()
                        mutablePreferences.set(PrefKey().also { it.name = key }, set.toSet())
                    }
                    8 -> {
                        val bytes = value.bytesValue()
                        val size = bytes.size()
                        val array: ByteArray
                        if (size == 0) {
                            // Empty byte values share one empty array instead of allocating.
                            array = ProtoInternal.EMPTY_BYTES
                        } else {
                            array = ByteArray(size)
                            bytes.copyTo(size, array)
                        }
                        mutablePreferences.set(PrefKey().also { it.name = key }, array)
                    }
                    9 -> throw CorruptionException("Value not set.", null)
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            return StoredPreferences(LinkedHashMap(mutablePreferences.asMap()), true)
        }

        /** Serializes a Preferences instance into the given output by converting it from a Java Map instance.
         *
         * @throws IllegalStateException when attempting to write unknown type to the map. */
        @JvmStatic
        fun writePreferences(o: Any, output: PreferencesOutput) {
            val mapBuilder = PreferenceMapProto.newBuilder()
            for ((key, value) in (o as StoredPreferences).asMap()) {
                val name = (key as PrefKey).name
                val protoValue: ProtoValue = when (value) {
                    is Boolean -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        // copyOnWrite precedes each write into the builder's instance, so a
                        // message already built from it isn't altered.
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setBoolean(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Float -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setFloat(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Double -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setDouble(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Int -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setInteger(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Long -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setLong(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is String -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setString(preferenceBuilder.instance as ProtoValue, value)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is Set<*> -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        val stringsBuilder = StringSetProto.newBuilder()
                        stringsBuilder.copyOnWrite()
                        @Suppress("UNCHECKED_CAST")
                        StringSetProto.addAllStrings(stringsBuilder.instance as StringSetProto, value as Set<String>)
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setStringSet(preferenceBuilder.instance as ProtoValue, stringsBuilder.build() as StringSetProto)
                        preferenceBuilder.build() as ProtoValue
                    }
                    is ByteArray -> {
                        val preferenceBuilder = ProtoValue.newBuilder()
                        val bytes = ProtoBytes.copyFrom(value, 0, value.size)
                        preferenceBuilder.copyOnWrite()
                        ProtoValue.setBytes(preferenceBuilder.instance as ProtoValue, bytes)
                        preferenceBuilder.build() as ProtoValue
                    }
                    else -> throw IllegalStateException(
                        "PreferencesSerializer does not support type: ${value.javaClass.name}"
                    )
                }
                mapBuilder.copyOnWrite()
                // Keys come from a map, so each name is put once.
                PreferenceMapProto.mutablePreferences(mapBuilder.instance as PreferenceMapProto)
                    .put(name, protoValue)
            }

            val message: androidx.datastore.preferences.protobuf.f = mapBuilder.build() as PreferenceMapProto
            var bufferSize = message.a(null)
            // The returned value is capped at 4096, and a buffer is never smaller than 20 bytes.
            // For example, 10000 gives a 4096-byte buffer and 5 gives a 20-byte buffer.
            if (bufferSize > 4096) {
                bufferSize = 4096
            }
            val codedOutput = androidx.datastore.preferences.protobuf.e()
            if (bufferSize >= 0) {
                val size = Math.max(bufferSize, 20)
                codedOutput.b = ByteArray(size)
                codedOutput.c = size
                codedOutput.e = output
                message.b(codedOutput)
                if (codedOutput.d > 0) {
                    codedOutput.k()
                }
                return
            }
            // Reached only when the value above was negative.
            throw IllegalArgumentException("bufferSize must be >= 0")
        }
    }
}
