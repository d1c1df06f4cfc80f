package unnamed

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment
import kotlinx.coroutines.CoroutineScope

/** Kind 8: birthdays switched off in the widget settings: the stored birthdays go, and the widget is redrawn. */
class DisableBirthdaysCoroutine(
    private val fragment: WidgetSettingsFragment,
    completion: Any?,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            8 -> {
                val context = fragment.requireContext().applicationContext
                StoreAccess.clearKey(context, StoredItem.BIRTHDAYS.key)
                PreviewUpdater.redrawWidgets(context)
            }
            else -> Errors.noWhenBranch<Unit>()
        }
    }
}
