package unnamed

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** The items kept as JSON strings in the app's Preferences DataStore. */
enum class StoredItem(@JvmField val key: Preferences.Key<String>) {
    WEATHER(stringPreferencesKey("weather")),
    BIRTHDAYS(stringPreferencesKey("birthdays")),
    LOCATION(stringPreferencesKey("location")),
    STATUS(stringPreferencesKey("status")),
    PLACE(stringPreferencesKey("place"))
}
