package unnamed

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The system requests getLocation waits for under a timeout; [kind] selects which one runs: 9 asks
 * the fused provider for the current location, 10 looks up the locality of a location.
 */
class TimedTask(
    private val input: Any?,
    private val source: Any?,
    completion: Continuation<Any?>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        9 -> {
            // Asks the fused provider for the current location
            val locationManager = input as LocationManager
            val context = source as Context
            // The lambda is resumed by the consumer through this cancellable continuation,
            // not directly.
            suspendCancellableCoroutine { continuation ->
                val cancellable = ResultContinuation(continuation)
                val signal = CancellationSignal()
                // The result is delivered on the main thread of the context.
                val executor: Executor = context.mainExecutor
                val consumer = LocationResultConsumer()
                consumer.continuation = cancellable
                // The fused provider with this signal-and-executor overload needs API 31; the
                // result can be null when no location can be found.
                locationManager.getCurrentLocation(
                    LocationManager.FUSED_PROVIDER,
                    signal,
                    executor,
                    consumer
                )
                // Cancelling the coroutine cancels the signal, which stops the pending
                // location request.
                continuation.invokeOnCancellation { signal.cancel() }
            }
        }
        10 -> {
            // Looks up the address of a location
            val context = input as Context
            val location = source as Location
            suspendCancellableCoroutine { continuation ->
                val cancellable = ResultContinuation(continuation)
                // The address is resolved in the device's current default locale.
                val geocoder = Geocoder(context, Locale.getDefault())
                val listener = GeocodeCallbackAdapter()
                listener.callback = cancellable
                // Asks for at most one address; the listener form of this call needs API 33.
                geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1,
                    listener
                )
            }
        }
        else -> Errors.noWhenBranch<Any?>()
    }
}
