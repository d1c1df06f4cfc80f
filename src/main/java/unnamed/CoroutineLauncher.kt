/*
 * Exposes runBlocking and a lifecycle owner's scope as static methods, so Java callers can reach
 * them.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

/** Runs the program's coroutine bodies from Java code that cannot suspend. */
object CoroutineLauncher {
    /**
     * Blocks the calling thread until block finishes, then returns its result.
     */
    @JvmStatic
    fun launchBlocking(block: suspend CoroutineScope.() -> Any?): Any? = runBlocking(block = block)

    @JvmStatic
    fun runBlockingOn(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): Any? =
        runBlocking(context, block)

    @JvmStatic
    fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
