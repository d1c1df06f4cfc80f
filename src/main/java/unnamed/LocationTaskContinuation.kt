package unnamed

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import java.util.Locale
import java.util.concurrent.Executor

/**
 * Several suspend lambda bodies merged into one class; [taskType] selects which body runs: 8 asks
 * the fused provider for the current location, 9 looks up the locality of a location. The
 * library's bodies are in LocationTaskContinuationLibraryParts, out of the build.
 */
class LocationTaskContinuation : SuspendLambdaBase, TwoArgFunction {

    /**
     * Set just before the first suspending call, so a later resume takes the other branch and only
     * checks the result instead of starting the work again.
     */
    var started = false
    /**
     * Chooses the body in invoke, create and invokeSuspend: 8 or 9.
     */
    val taskType: Byte
    /**
     * Holds a value fixed at construction: the location manager (case 8) or the context (case 9).
     */
    var input: Any? = null
    val source: Any?

    constructor(source: Any?, completion: CoroutineContinuation?, taskType: Byte) : super(2, completion) {
        this.taskType = taskType
        this.source = source
    }

    constructor(input: Any?, source: Any?, completion: CoroutineContinuation?, taskType: Byte) : super(2, completion) {
        this.taskType = taskType
        this.input = input
        this.source = source
    }

    /**
     * Each call makes a fresh copy through create and runs it with Unit, so two concurrent calls
     * never share the started flag or input.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (taskType.toInt()) {
            8 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            9 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            else -> Errors.noWhenBranch<Any?>()
        }
    }

    /**
     * The casts here must match the order in which invokeSuspend reads input and source; swapping
     * them only fails later, as a ClassCastException when the body runs.
     */
    override fun create(completion: CoroutineContinuation, value: Any?): CoroutineContinuation {
        val target = source
        when (taskType.toInt()) {
            8 -> return LocationTaskContinuation(input as LocationManager, target as Context, completion, 8)
            9 -> return LocationTaskContinuation(input as Context, target as Location, completion, 9)
            else -> return Errors.noWhenBranch<CoroutineContinuation>()
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (taskType.toInt()) {
            8 -> {
                // Asks the fused provider for the current location
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState<Unit>("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val locationManager = input as LocationManager
                    val context = source as Context
                    started = true
                    // The lambda is resumed by the consumer through this cancellable continuation,
                    // not directly.
                    val cancellable = CancellableCont(1, ContinuationUtils.intercepted(this))
                    cancellable.initCancellability()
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
                    val cancelHandler = CancelSignalHandler(0)
                    cancelHandler.signal = signal
                    cancellable.invokeOnCancellation(cancelHandler)
                    value = cancellable.getResult()
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            9 -> {
                // Looks up the address of a location
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState<Unit>("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val context = input as Context
                    val location = source as Location
                    started = true
                    val cancellable = CancellableCont(1, ContinuationUtils.intercepted(this))
                    cancellable.initCancellability()
                    // The address is resolved in the device's current default locale.
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val listener = AddressResultListener()
                    listener.callback = cancellable
                    // Asks for at most one address; the listener form of this call needs API 33.
                    geocoder.getFromLocation(
                        location.latitude,
                        location.longitude,
                        1,
                        listener
                    )
                    value = cancellable.getResult()
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            else -> return Errors.noWhenBranch<Any?>()
        }
    }
}
