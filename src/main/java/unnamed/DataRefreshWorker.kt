package unnamed

import android.content.Context

/**
 * Runs one refresh job picked by switchingId. Ids 3 and 4 do the same birthday load, and any id
 * outside 0–4 loads weather.
 */
class DataRefreshWorker(private val context: Context, private val switchingId: Int) {

    suspend operator fun invoke() = when (switchingId) {
        0 -> {
            val widgetTask: WidgetTask = WidgetTask.KIND_BIRTHDAYS
            widgetTask.collectSources(context)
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
            val loactionRepository: LocationRepository = LocationRepository
            val contextClass: Context = context
            loactionRepository.sync(contextClass, SyncCategory.BIRTHDAYS.key)
            Unit
        }
        2 -> {
            // Location and weather sync one after the other, location first.
            val loactionRepository2: LocationRepository = LocationRepository
            val contextClass2: Context = context
            loactionRepository2.sync(contextClass2, SyncCategory.LOCATION.key)
            
            val loactionRepository3: LocationRepository = LocationRepository
            val contextClass3: Context = context
            loactionRepository3.sync(contextClass3, SyncCategory.WEATHER.key)
            Unit
        }
        3 -> WidgetTask.KIND_BIRTHDAYS.loadBirthdays(context)
        4 -> WidgetTask.KIND_BIRTHDAYS.loadBirthdays(context)
        else -> WidgetTask.KIND_BIRTHDAYS.loadWeather(context)
    }
}
