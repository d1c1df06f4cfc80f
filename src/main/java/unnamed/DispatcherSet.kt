package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the widget runs its blocking work on. */
object DispatcherSet {
    @JvmField val background: CoroutineDispatcher = Dispatchers.IO
}
