package unnamed

import android.content.Context
import androidx.preference.Preference
import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kind 12: the widget settings' weather row names the fixed place, read from the store off the main thread.
 * With no place stored the generic summary stays.
 */
class WeatherSummaryCoroutine(
    private val context: Context,
    private val preference: Preference?,
    fragment: WidgetSettingsFragment,
    completion: Any?,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            12 -> {
                val name = withContext(Dispatchers.IO) { WidgetPreferences.getFixedLocationName(context) }
                if (name.isNotEmpty()) {
                    preference?.summary = name
                }
            }
            else -> Errors.noWhenBranch<Unit>()
        }
    }
}
