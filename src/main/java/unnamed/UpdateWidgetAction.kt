package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * PimiWidget's stored-data actions, done by DataRefreshWorker: kind 0 clears every stored item,
 * kind 2 returns the stored weather.
 */
class UpdateWidgetAction(private val context: Context, completion: Any?, private val kind: Byte) :
    suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        DataRefreshWorker(context, if (kind.toInt() == 2) 5 else kind.toInt())()
}
