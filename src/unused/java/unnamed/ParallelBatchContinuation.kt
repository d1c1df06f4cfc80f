/*
 * Runs one source flow of a parallel batch as a coroutine. invoke builds a fresh instance through
 * create and starts it, and invokeSuspend collects actions[index] through an IndexedEmitter tagged
 * with the index and doneCallback. Once collecting ends, whether normally, on resume or with a
 * failure, it decrements the shared remaining counter. The instance that brings the counter to
 * zero completes doneCallback, and any failure is rethrown only after that count.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * Collects one of several source flows; the last one to finish completes [doneCallback].
 */
class ParallelBatchContinuation(
    val actions: Array<SourceFlow>,
    val index: Int,
    val remaining: AtomicInteger,
    val doneCallback: CompletionSignal,
    completion: CoroutineContinuation?
) : SuspendLambdaBase(2, completion), TwoArgFunction {

    var started = false

    override fun create(completion: CoroutineContinuation, value: Any?): CoroutineContinuation =
        ParallelBatchContinuation(actions, index, remaining, doneCallback, completion)

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as ParallelBatchContinuation)
            .invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        var failure: Throwable? = null
        if (!started) {
            CommonFunctions.throwOnFailure(result)
            try {
                // An index outside actions throws inside the try, so that instance is still
                // counted in remaining.
                val action = actions[index]
                val request = IndexedEmitter()
                request.signal = doneCallback
                request.index = index
                started = true
                if (action.collect(request, this) === suspended)
                    return suspended
            } catch (t: Throwable) {
                failure = t
            }
        } else {
            if (!started) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            try {
                CommonFunctions.throwOnFailure(result)
            } catch (t: Throwable) {
                failure = t
            }
        }

        // With remaining starting at 3 for three instances, the third to finish sees 0 and
        // completes doneCallback with null.
        if (remaining.decrementAndGet() == 0) {
            doneCallback.complete(null)
        }

        if (failure != null) {
            // The failure is rethrown only after remaining has been decremented, so a failing
            // source still lets the batch finish counting.
            throw failure
        } else {
            return Unit
        }
    }
}
