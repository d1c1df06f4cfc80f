package unnamed

import android.content.Context

/**
 * Runs one refresh job picked by switchingId. Ids 3 and 4 do the same birthday load, and any id
 * outside 0–4 loads weather.
 */
class DataRefreshWorker(private val context: Context, private val switchingId: Int) {

    suspend operator fun invoke() = when (switchingId) {
        0 -> {
            WidgetTask.STORE.clearStoredItems(context)
            Unit
        }
        1 -> {
            // Resets the dismissed state of the birthday card
            context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                .edit()
                .remove("birthday_dismiss_hash")
                .apply()
            // apply() writes to disk later, but the removal is already visible to readers of these
            // preferences when the sync starts.
            StoreAccess.clearKey(context, StoredItem.BIRTHDAYS.key)
            Unit
        }
        2 -> {
            // Location and weather sync one after the other, location first.
            StoreAccess.clearKey(context, StoredItem.LOCATION.key)
            StoreAccess.clearKey(context, StoredItem.WEATHER.key)
            Unit
        }
        3 -> WidgetTask.STORE.loadBirthdays(context)
        4 -> WidgetTask.STORE.loadBirthdays(context)
        else -> WidgetTask.STORE.loadWeather(context)
    }
}
