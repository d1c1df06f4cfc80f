/*
 * Picks one of three behaviours by caseIndex, using untyped arguments and a captured value. Case 0
 * sends the request through the scope's sender, checks the response against the captured list and
 * returns the call. Case 1 runs proceed with the request's executionJob replaced by a child job
 * that is cancelled when the client's job completes. Any other index runs handler in a SenderScope
 * built from the sender and the client's context.
 */
package unnamed

import kotlinx.coroutines.Job

class CollectingLambda(
    private val caseIndex: Int,
    private val captured: Any?,
    private val handler: (suspend SenderScope.(RequestBuilder) -> Any?)? = null
) {
    constructor(
        handler: suspend SenderScope.(RequestBuilder) -> Any?,
        client: ApiClient
    ) : this(2, client, handler)

    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(first: Any?, second: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val scope = first as SenderScope
                val request = second as RequestBuilder
                val call = scope.sender.send(request)
                FlowOps.validateResponse(captured as List<*>, call.response)
                call
            }

            1 -> {
                val request = first as RequestBuilder
                val proceed = second as suspend () -> Any?
                val requestJob = Job(request.executionJob)
                val clientJob = (captured as PimiCoroutineScope).client.coroutineContext[Job]!!
                // Ties the request's job to the client's job for as long as the request runs
                val handle = clientJob.invokeOnCompletion { requestJob.cancel() }
                // Disposing the handle once the request job ends drops the client job's reference
                // to it.
                requestJob.invokeOnCompletion { handle.dispose() }
                try {
                    request.executionJob = requestJob
                    proceed()
                } catch (cause: Throwable) {
                    // Failing the job first makes the later complete() call in finally a no-op, so
                    // the recorded cause is kept.
                    requestJob.completeExceptionally(cause)
                    throw cause
                } finally {
                    requestJob.complete()
                }
                // Case 1 always returns Unit and discards the value from proceed.
                Unit
            }

            else -> {
                val sender = first as RequestSender
                val request = second as RequestBuilder
                val client = captured as ApiClient
                handler!!(SenderScope(sender, client.coroutineContext), request)
            }
        }
    }
}
