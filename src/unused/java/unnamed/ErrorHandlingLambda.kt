/*
 * Unwraps the error with CoroutineErrors.unwrapCancellation, passes it with the request and
 * handlers to FlowOps.processException, and returns the unwrapped throwable.
 */
package unnamed

class ErrorHandlingLambda(
    private val handlers: List<*>,
    private val caseIndex: Int
) {
    suspend operator fun invoke(request: SentRequest, error: Throwable): Throwable {
        val errorReport = CoroutineErrors.unwrapCancellation(error)
        FlowOps.processException(
            handlers,
            errorReport,
            request
        )
        return errorReport
    }
}
