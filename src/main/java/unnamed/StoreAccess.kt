package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/** The JSON format of the stored items and the removal of one item. */
object StoreAccess {
    @JvmField
    val json = Json { ignoreUnknownKeys = true }

    suspend fun clearKey(context: Context, key: Preferences.Key<String>) {
        PreferenceStores.get(context).edit { it.remove(key) }
    }
}

/** The app's Preferences DataStore, one per data file. */
object PreferenceStores {
    private val stores = HashMap<String, PreferenceStore>()

    @JvmStatic
    fun get(context: Context): PreferenceStore {
        val file = context.applicationContext.preferencesDataStoreFile("pimi_widget")
        return synchronized(stores) {
            stores.getOrPut(file.absolutePath) { PreferenceStore(PreferenceDataStoreFactory.create { file }) }
        }
    }
}

/** A Preferences DataStore that also shows the store it hands its work to, as the loads read it. */
class PreferenceStore(val delegate: DataStore<Preferences>) : DataStore<Preferences> by delegate

/**
 * The edit of a DataStore update: a copy of the stored preferences, changed by [block]. Kind 1 is
 * the only kind the widget uses.
 */
class EditTransform(private val block: suspend (MutablePreferences) -> Unit, completion: Any?, kind: Int) :
    suspend (Preferences) -> Preferences {
    override suspend fun invoke(preferences: Preferences): Preferences =
        preferences.toMutablePreferences().also { block(it) }
}

/**
 * Stores [value] as JSON under [key]; the kind names its type: 0 Birthdays, 1 LocationData,
 * 2 WidgetStatus, 3 WeatherState, 4 SavedLocation.
 */
class SaveTask(private val key: Preferences.Key<String>, private val value: Any, completion: Any?, private val kind: Int) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val json = StoreAccess.json
        preferences[key] = when (kind) {
            0 -> json.encodeToString(Birthdays.serializer(), value as Birthdays)
            1 -> json.encodeToString(LocationData.serializer(), value as LocationData)
            2 -> json.encodeToString(WidgetStatus.serializer(), value as WidgetStatus)
            3 -> json.encodeToString(WeatherState.serializer(), value as WeatherState)
            else -> json.encodeToString(SavedLocation.serializer(), value as SavedLocation)
        }
    }
}
