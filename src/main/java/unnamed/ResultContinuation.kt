package unnamed

import kotlinx.coroutines.CancellableContinuation

/** The continuation a system callback resumes once with its value: the waiting coroutine's. */
class ResultContinuation(private val continuation: CancellableContinuation<Any?>) {
    fun resume(value: Any?, onCancellation: ((Throwable) -> Unit)?) {
        continuation.resume(value, onCancellation)
    }
}
