package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope

// The coroutine names LocationTaskContinuation's bodies use.
typealias CoroutineContinuation = Continuation<Any?>
typealias CoroutineScopeHandle = CoroutineScope
typealias TwoArgFunction = Function2<Any?, Any?, Any?>
typealias CancellableCont = ResultContinuation
typealias AddressResultListener = GeocodeCallbackAdapter

/**
 * The base of a suspend lambda written as a state machine: [invokeSuspend] runs the body, returning
 * COROUTINE_SUSPENDED while it waits; a resume runs it again with the result and hands what it
 * returns to [completion].
 */
abstract class SuspendLambdaBase(arity: Int, private val completion: CoroutineContinuation?) : CoroutineContinuation {
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun invokeSuspend(result: Any?): Any?

    abstract fun create(completion: CoroutineContinuation, value: Any?): CoroutineContinuation

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.fold({ it }, { SuspendFailure(it) }))
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}

/** A failed result as a state machine body receives it. */
class SuspendFailure(@JvmField val exception: Throwable)

object SuspendMarker {
    @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object CommonFunctions {
    /** Throws the exception of a failed result. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is SuspendFailure) throw result.exception
    }
}

object ContinuationUtils {
    @JvmStatic
    fun intercepted(continuation: CoroutineContinuation): CoroutineContinuation = continuation.intercepted()
}
