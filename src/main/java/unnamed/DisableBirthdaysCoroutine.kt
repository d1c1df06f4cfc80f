package unnamed

import com.zalvavan.pimiwidget.settings.WidgetSettingsFragment
import kotlinx.coroutines.CoroutineScope

/** Kind 8: birthdays switched off in the widget settings: the stored birthdays and their dismiss count go, and the widget is redrawn. */
class DisableBirthdaysCoroutine(
    private val fragment: WidgetSettingsFragment,
    completion: Any?,
    private val kind: Byte
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            8 -> {
                val context = fragment.requireContext().applicationContext
                DataRefreshWorker(context, 1)()
                PreviewUpdater.redrawWidgets(context)
            }
            else -> Errors.noWhenBranch<Unit>()
        }
    }
}
