/*
 * Gathers and caches what the widgets draw: today's contact birthdays, a location, and the weather
 * fetched for it, each kept as a JSON string under its own preferences key. Instances differ only
 * in kind, and methods reach one another through the companion's shared instances (STORE,
 * BIRTHDAY_FINDER, LOCATION_FINDER), so any instance can run any method. updateWidgets is the
 * entry point: it reads the settings, may redraw, and passes an update request to performRefresh.
 * performRefresh checks for internet before fetchWeather picks a fixed place or walks
 * getLocation's cached, fresh and stored sources and hands the result to the forecast fetcher.
 * Every load turns a missing or undecodable value into null rather than an error.
 */
package unnamed

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.text.format.DateUtils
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
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable

/**
 * kind affects only toString in the code shown; 14 prints as "{}".
 */
class WidgetTask(@JvmField val kind: Int) {
/**
 * Each StoredItem key is cleared in its own call in entry order, so an exception partway leaves
 * the earlier keys cleared and the later ones in place.
 */
suspend fun clearStoredItems(context: Context){
    for(item in StoredItem.entries){
        StoreAccess.clearKey(context, item.key)
    }
}


/**
 * The year is ignored: on 14 March both "--03-14" and "1990-03-14" match, "1990-03-15" does not.
 * The result is saved before returning, so later calls on the same day return the cached list
 * without querying contacts.
 */
suspend fun findBirthdays(context: Context): Birthdays{
    val today: LocalDate = LocalDate.now()
    val month = today.monthValue
    val day = today.dayOfMonth
    // Null, from a missing key or unreadable JSON, forces a fresh contacts query.
    val cached = STORE.loadBirthdays(context)
    if (cached != null && cached.month == month && cached.day == day) return cached
    // A new day: the dismiss count of an earlier date goes with the earlier list.
    DataRefreshWorker(context, 1)()
    val projection = arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.START_DATE)
    val selection = ContactsContract.Data.MIMETYPE + " = ? AND\n" +
            ContactsContract.CommonDataKinds.Event.TYPE + " = ?"
    // Only data rows of the event type whose type is birthday are returned, so anniversaries and
    // other events never reach the date check.
    val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString())
    // A null cursor leaves names empty, and that empty list is still saved for today, so the query
    // is not repeated until the date changes.
    val query = context.contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null)
    val names = mutableListOf<String>()
    query?.use{
        val nameCol = it.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME)
        val dateCol = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE)

        while(it.moveToNext()){
            val name = it.getString(nameCol)
            val startDate = it.getString(dateCol)
            if(matchesMonthDay(month, day, startDate)) names += name
        }
    }
    val result = Birthdays(names, month, day)
    STORE.saveBirthdays(context, result)
    return result
}

    suspend fun performRefresh(
        context: Context,
        config: WidgetSettings,
        requestType: UpdateResult
    ): WorkResult {
        // With weather turned off this returns WORK_COMPLETE for every request type, before any
        // network check.
        if (!config.weatherEnabled) return WorkResult.WORK_COMPLETE


        // Dispatch is by enum ordinal, so reordering UpdateResult constants changes which branch
        // runs. 0 does nothing, 1 fetches only, 2 fetches and redraws weather.
        return when(requestType.ordinal){
            0 -> WorkResult.WORK_COMPLETE
            1, 2 -> {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
                // Internet counts as absent when there is no active network or no capabilities for
                // it.
                val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

                if (!hasInternet) return WorkResult.NETWORK_UNAVAILABLE

                // Ordinal 1 fetches but does not use the returned state here, and no widget is
                // redrawn.
                if (requestType.ordinal == 1) {
                    fetchWeather(context, config)
                    WorkResult.DATA_FETCH_COMPLETE
                } else {
                    val data = fetchWeather(context, config)
                    WidgetUpdater.updateWidgets(context, config, data)
                    WorkResult.DATA_UPDATE_COMPLETE
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Nothing is returned; the list is saved by findBirthdays, and drawing code reads it back from
     * the store.
     */
    suspend fun loadBirthdaysIfEnabled(context: Context, config: WidgetSettings) {
        if(config.birthdayEnabled) BIRTHDAY_FINDER.findBirthdays(context)
    }

    suspend fun fetchWeather(context: Context, config: WidgetSettings): WeatherState {
        // A fixed place chosen on the location screen stands in for the device's location.
        val location = if (config.locationMode == LocationMode.FIXED) STORE.loadFixedLocation(context)
            else LOCATION_FINDER.getLocation(context, config.locationFallback)
        // A LocationUnavailableException from either location source propagates before any
        // forecast request is made.
        return PimiWidgetUtils.FORECAST_FETCHER.fetchProviderData(context, location)
    }

    /**
     * Sources are tried in order, each reached only when the one before gives null: a fused fix
     * under an hour old, a fix requested with a 30-second limit, then the saved location.
     * Whichever wins is saved, so it becomes the stored fallback next time.
     */
    suspend fun getLocation(context: Context, locationFallback: Boolean): LocationData {
        // Throws if the system returns no LocationManager.
        val systemLocationManager = context.getSystemService(LocationManager::class.java)!!

        val location = getCachedLocation(systemLocationManager, context)
            ?: requestFreshLocation(systemLocationManager, context)
            ?: getStoredLocation(systemLocationManager, context, locationFallback)
            ?: throw LocationUnavailableException("Failed to obtain location")
        STORE.saveLocation(context, location)
        return location
    }

    suspend fun getCachedLocation(manager: LocationManager, context: Context): LocationData? {
        val location = manager.getLastKnownLocation(LocationManager.FUSED_PROVIDER) ?: return null

        // Age is measured against wall-clock time. A fix older than an
        // hour is ignored and a fresh request follows.
        val ageMs = System.currentTimeMillis() - location.time
        // Example: a fix taken 59 minutes ago is used, one taken 61 minutes ago returns null. A
        // fix stamped in the future gives a negative age and is kept.
        return if (ageMs > DateUtils.HOUR_IN_MILLIS) return null else LocationData(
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
        // If TimedTask has not finished after 30 seconds, withTimeoutOrNull yields null and
        // getLocation moves on to the stored location.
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
        locationFallback: Boolean
    ): LocationData? {
        val locationServicesOn = manager.isLocationEnabled
        // The saved location is offered only when location services are off and the fallback
        // setting is on; with services on, a failed fresh request ends in
        // LocationUnavailableException.
        if (locationServicesOn || !locationFallback) return null

        val stored = STORE.loadLocation(context) ?: return null

        // The saved name is reused, so no reverse lookup runs on this path.
        return LocationData(stored.time, stored.latitude, stored.longitude, stored.name, "StoredLocation")
    }

    suspend fun describeLocation(
        context: Context,
        location: Location
    ): String {
        // Zero latitude counts as north and zero longitude as east. Example: -33.8688, 151.2093
        // gives "33.87°S, 151.21°E".
        val latDir = if (location.latitude >= 0) "N" else "S"
        val lonDir = if (location.longitude >= 0) "E" else "W"
        val fallback = "%.2f°%s, %.2f°%s".format(
            Math.abs(location.latitude), latDir,
            Math.abs(location.longitude), lonDir
        )

        // A result slower than 30 seconds, or a null result, falls back to the coordinates text.
        return try {
            (withTimeoutOrNull(30_000L.milliseconds, TimedTask(context, location, null, 10)) as String?)
                ?: fallback
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled job stops instead of returning the fallback
            // name; every other exception yields the fallback.
            throw e
        } catch (e: Exception) {
            fallback
        }
    }

    suspend fun updateWidgets(context: Context, request: RefreshMode): WorkResult {
        // Settings are read once, and the same object drives drawing and the refresh decision.
        val storedData = WidgetPreferences.buildWidgetState(context)
        // Ordinal 0 falls through to a full redraw. Ordinal 1 fetches the weather, then redraws;
        // ordinal 2 loads the birthdays and redraws with the stored weather, without a fetch.
        when(request.ordinal) {
            0 -> {}
            // Nothing is drawn before the fetch on this path; performRefresh returns without
            // drawing when weather is off or there is no internet.
            1 -> return performRefresh(context, storedData, UpdateResult.NEEDS_DATA_AND_REFRESH)
            2 -> {
                // Birthdays are loaded before drawing, so this redraw already shows today's list,
                // and unlike the full redraw this runs whether or not the birthday setting is on.
                BIRTHDAY_FINDER.findBirthdays(context)
                // The stored weather may be null when none was saved or it cannot be decoded, and
                // that null is passed to drawing.
                WidgetUpdater.updateWidgets(context, storedData, STORE.loadWeather(context))
                return WorkResult.WORK_COMPLETE
            }
            else -> throw NoWhenBranchMatchedException()
        }

        val weather = STORE.loadWeather(context)
        // Every instance is drawn by the five-layout code, which reads the stored birthdays itself.
        // This stays NO_ACTION_NEEDED when no widget is placed. Otherwise each widget overwrites
        // it, so the value from the last widget id decides the refresh.
        val refreshNeed = WidgetUpdater.updateWidgets(context, storedData, weather)
        // This runs after drawing, so this pass shows the birthdays stored before; the ones loaded
        // here show from the next redraw.
        loadBirthdaysIfEnabled(context, storedData)
        return performRefresh(context, config = storedData, refreshNeed)
    }

    suspend fun loadWeather(context: Context): WeatherState? {
        val key = StoredItem.WEATHER.key
        // first() takes one snapshot of the preferences, so a later write does not change this
        // result.
        val preferences = PreferenceStores.get(context).delegate.data.first()

        val value = preferences[key]
        if (value != null) {
            return try {
                // The nullable serializer lets a stored JSON null decode to null as well.
                StoreAccess.json.decodeFromString(WeatherState.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    /**
     * Follows the same path as loadWeather with the birthdays key and serializer.
     */
    suspend fun loadBirthdays(context: Context): Birthdays? {
        val key = StoredItem.BIRTHDAYS.key
        val preferences = PreferenceStores.get(context).delegate.data.first()

        val value = preferences[key]
        if (value != null) {
            return try {
                StoreAccess.json.decodeFromString(Birthdays.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    /**
     * Follows the same path as loadWeather; getStoredLocation relies on its null for a missing or
     * unreadable location.
     */
    suspend fun loadLocation(context: Context): LocationData?{
        val key = StoredItem.LOCATION.key
        val preferences = PreferenceStores.get(context).delegate.data.first()

        val value = preferences[key]
        if (value != null) {
            return try {
                StoreAccess.json.decodeFromString(LocationData.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    /**
     * Follows the same path as loadWeather for the status value.
     */
    suspend fun loadStatus(context: Context): WidgetStatus?{
        val key = StoredItem.STATUS.key
        val preferences = PreferenceStores.get(context).delegate.data.first()

        val value = preferences[key]
        if (value != null) {
            return try {
                StoreAccess.json.decodeFromString(WidgetStatus.serializer().nullable, value)
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    suspend fun saveWeather(context: Context, info: WeatherState) {
        val key = StoredItem.WEATHER.key
        val dataStore = PreferenceStores.get(context)

        // The store's value changes only through updateData, which is given the key and value to
        // write.
        dataStore.updateData(EditTransform(SaveTask(key, info, null, 3), null, 1))
    }

    suspend fun saveBirthdays(context: Context, info: Birthdays) {
        val key = StoredItem.BIRTHDAYS.key
        val dataStore = PreferenceStores.get(context)

        dataStore.updateData(EditTransform(SaveTask(key, info, null, 0), null, 1))
    }

    suspend fun saveLocation(context: Context, info: LocationData){
        val key = StoredItem.LOCATION.key
        val dataStore = PreferenceStores.get(context)

        dataStore.updateData(EditTransform(SaveTask(key, info, null, 1), null, 1))
    }

    suspend fun saveStatus(context: Context, info: WidgetStatus){
        val key = StoredItem.STATUS.key
        val dataStore = PreferenceStores.get(context)

        dataStore.updateData(EditTransform(SaveTask(key, info, null, 2), null, 1))
    }

    /**
     * EMPTY is the only companion instance with kind 14; every other kind gives the default object
     * text.
     */
    override fun toString(): String {
        return when (kind) {
            14 -> "{}"
            else -> super.toString()
        }
    }

    suspend fun loadSavedLocation(context: Context): SavedLocation? {
        // Unlike the loads above this reads data directly rather than through delegate; a missing
        // key returns null before any decoding.
        val value = PreferenceStores.get(context).data.first()[StoredItem.PLACE.key] ?: return null
        return try {
            // A non-nullable serializer is used, and a SerializationException while decoding gives
            // null.
            StoreAccess.json.decodeFromString(SavedLocation.serializer(), value)
        } catch (e: SerializationException) {
            null
        }
    }

    suspend fun saveSavedLocation(context: Context, place: SavedLocation) {
        // The place is stored under its own PLACE key, apart from the last device location under
        // LOCATION.
        PreferenceStores.get(context).updateData(EditTransform(SaveTask(StoredItem.PLACE.key, place, null, 4), null, 1))
    }

    /** The fixed place as a location fix, for the forecast fetch. */
    suspend fun loadFixedLocation(context: Context): LocationData {
        // With fixed mode on and no place saved this throws, so fetchWeather fails until a place
        // is chosen.
        val place = loadSavedLocation(context) ?: throw LocationUnavailableException("No fixed place chosen")
        // A place has no fix time, so the current time is used, and its title is the name.
        return LocationData(System.currentTimeMillis(), place.latitude, place.longitude, place.title, "FixedLocation")
    }

    /**
     * These shared instances differ only in kind; the methods above reach each other through
     * STORE, BIRTHDAY_FINDER and LOCATION_FINDER.
     */
    companion object {
        @JvmField val SEND_HOOK = WidgetTask(1)
        @JvmField val OBSERVABLE_CONTENT_HOOK = WidgetTask(2)
        @JvmField val KIND_3 = WidgetTask(3)
        @JvmField val BIRTHDAY_FINDER = WidgetTask(4)
        @JvmField val KIND_5 = WidgetTask(5)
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
        @JvmField val UPDATER = WidgetTask(22)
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
                // Example: "--03-14" splits into ["03", "14"] and matches month 3, day 14;
                // "--03-14-x" has three parts and fails. Other strings go to LocalDate.parse, so
                // "14.03.1990" throws and returns false, as does a non-numeric part such as
                // "--ab-14".
                return if(startDate.startsWith("--")){
                    val parts = startDate.substring(2).split("-")
                    parts.size == 2 && parts[0].toInt() == month && parts[1].toInt() == day
                }else{
                    val date = LocalDate.parse(startDate)
                    date.monthValue == month && date.dayOfMonth == day
                }
            } catch (e: DateTimeParseException){
                return false
            }catch (e: NumberFormatException){
                return false
            }
        }

        /** The fixed place chosen on the location screen, read without suspending. */
        @JvmStatic
        fun loadFixedPlace(context: Context): SavedLocation? = runBlocking { STORE.loadSavedLocation(context) }

        /** The stored birthdays, read without suspending, for drawing. */
        @JvmStatic
        fun loadStoredBirthdays(context: Context): Birthdays? = runBlocking { STORE.loadBirthdays(context) }
    }
}
