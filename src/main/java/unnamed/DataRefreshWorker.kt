package unnamed

import android.content.Context

/**
 * Runs one refresh job picked by jobId. Ids 3 and 4 do the same birthday load, and any id
 * outside 0–4 loads weather.
 */
class DataRefreshWorker(private val context: Context, private val jobId: Int) {

    suspend operator fun invoke() = when (jobId) {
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
            // preferences before the stored birthdays are cleared.
            StoreAccess.clearKey(context, StoredItem.BIRTHDAYS.key)
            Unit
        }
        2 -> {
            // Clears the stored location first, then the stored weather.
            StoreAccess.clearKey(context, StoredItem.LOCATION.key)
            StoreAccess.clearKey(context, StoredItem.WEATHER.key)
            Unit
        }
        3 -> WidgetTask.STORE.loadBirthdays(context)
        4 -> WidgetTask.STORE.loadBirthdays(context)
        else -> WidgetTask.STORE.loadWeather(context)
    }
}
