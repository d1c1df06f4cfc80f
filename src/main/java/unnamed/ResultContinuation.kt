package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/**
 * A continuation that a system callback resumes once with its value. When the waiting coroutine
 * is cancelled first, the cancellation handler runs and the waiter resumes with the cancellation.
 */
class ResultContinuation(mode: Int, private val delegate: CoroutineContinuation) {
    private var state: Any? = UNSET
    private var waiting = false
    private var handler: ((Throwable?) -> Unit)? = null

    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        delegate.context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
            if (cause != null && complete(SuspendFailure(cause))) handler?.invoke(cause)
        }
    }

    fun invokeOnCancellation(handler: (Throwable?) -> Unit) {
        this.handler = handler
    }

    /** The value when it came already, else COROUTINE_SUSPENDED and the value resumes the waiter later. */
    fun getResult(): Any? {
        val value = synchronized(this) {
            if (state === UNSET) {
                waiting = true
                return COROUTINE_SUSPENDED
            }
            state
        }
        CommonFunctions.throwOnFailure(value)
        return value
    }

    fun resume(value: Any?, onCancellation: ((Throwable) -> Unit)?) {
        complete(value)
    }

    private fun complete(value: Any?): Boolean {
        val resumeNow = synchronized(this) {
            if (state !== UNSET) return false
            state = value
            waiting
        }
        if (resumeNow) delegate.resumeWith(Result.success(value))
        return true
    }

    private companion object {
        val UNSET = Any()
    }
}

/** Cancels a pending system request when the coroutine waiting for it is cancelled. */
class CancelSignalHandler(kind: Int) : (Throwable?) -> Unit {
    @JvmField var signal: android.os.CancellationSignal? = null

    override fun invoke(cause: Throwable?) {
        signal?.cancel()
    }
}
