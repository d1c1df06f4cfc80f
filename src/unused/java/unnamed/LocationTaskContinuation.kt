/*
 * Runs one of eighteen small coroutine bodies, chosen by taskType, behind a single continuation
 * class. invoke takes the receiver and the completion, calls create to build a fresh instance that
 * carries the captured source and input, and then starts it with invokeSuspend(Unit).
 * invokeSuspend is a two-state machine keyed on started. On first entry it checks result for a
 * failure, sets started, and calls one suspending operation with itself as the continuation,
 * returning the suspension marker if that operation suspends. On resume it rethrows any failure in
 * result and then runs whatever follows the call in that branch.
 */
package unnamed

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.view.View
import android.widget.TextView
import com.zalvavan.pimiwidget.ui.LocationSearchActivity
import com.zalvavan.pimiwidget.worker.PimiWorker
import io.ktor.client.engine.ClientEngineClosedException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Several suspend lambda bodies merged into one class; [taskType] selects which body runs.
 */
class LocationTaskContinuation : SuspendLambdaBase, TwoArgFunction {

    /**
     * False until the branch's suspending call has been issued. A later invokeSuspend call that
     * finds it true is treated as the resumption of that call, not as a fresh start.
     */
    var started = false
    /**
     * Fixed per instance and used by invoke, create and invokeSuspend alike. Values 0 to 17 have
     * their own branches; any other value, including the 18 that create assigns for its fallback,
     * goes through the else branches.
     */
    val taskType: Byte
    /**
     * Holds either the receiver that create passes in as value or a second captured object.
     * Several branches set it to null just before suspending, so the instance does not hold that
     * object while it waits.
     */
    var input: Any? = null
    /**
     * Captured object that each branch casts to its own type, such as a flow, a store, a Location
     * or an activity.
     */
    val source: Any?

    constructor(
        producer: ChannelFlowProducer,
        options: ProducerOptions?,
        task: ProducerTask,
        completion: CoroutineContinuation?
    ) : super(2, completion) {
        // Constructor used only for branch 4. It puts the producer in input and the task in
        // source; options is accepted but not stored.
        taskType = 4
        input = producer
        source = task
    }

    /**
     * Leaves input null; the create branches that use this constructor fill input with the
     * incoming value afterwards.
     */
    constructor(source: Any?, completion: CoroutineContinuation?, taskType: Byte) : super(2, completion) {
        this.taskType = taskType
        this.source = source
    }

    /**
     * Stores both captured objects. create uses it for branches whose body ignores the receiver
     * value.
     */
    constructor(input: Any?, source: Any?, completion: CoroutineContinuation?, taskType: Byte) : super(2, completion) {
        this.taskType = taskType
        this.input = input
        this.source = source
    }

    /**
     * p2 is cast to the completion and p1 to the receiver type of the current branch; a mismatch
     * throws ClassCastException before anything runs. For example, with taskType 2 and a
     * ValueCollector as p1, create stores the collector in a new instance's input, and
     * invokeSuspend(Unit) then starts collecting the captured flow into it.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (taskType.toInt()) {
            0 -> (create(p2 as CoroutineContinuation, p1 as ProducerChannel) as LocationTaskContinuation).invokeSuspend(unit)
            1 -> (create(p2 as CoroutineContinuation, p1 as ProducerChannel) as LocationTaskContinuation).invokeSuspend(unit)
            2 -> (create(p2 as CoroutineContinuation, p1 as ValueCollector) as LocationTaskContinuation).invokeSuspend(unit)
            3 -> (create(p2 as CoroutineContinuation, p1 as TaskScope) as LocationTaskContinuation).invokeSuspend(unit)
            // For branches 4, 6 to 10, 12, 15 and 17, p1 is cast here, but create does not keep
            // it; the new instance works only with the captured input and source.
            4 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            5 -> (create(p2 as CoroutineContinuation, p1 as SendScope) as LocationTaskContinuation).invokeSuspend(unit)
            6 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            7 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            8 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            9 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            10 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            11 -> (create(p2 as CoroutineContinuation, p1 as WrappedEvent) as LocationTaskContinuation).invokeSuspend(unit)
            12 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            13 -> (create(p2 as CoroutineContinuation, p1 as TrackedResult) as LocationTaskContinuation).invokeSuspend(unit)
            14 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            15 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            16 -> (create(p2 as CoroutineContinuation, p1 as StoreEdit) as LocationTaskContinuation).invokeSuspend(unit)
            17 -> (create(p2 as CoroutineContinuation, p1 as CoroutineScopeHandle) as LocationTaskContinuation).invokeSuspend(unit)
            else -> (create(p2 as CoroutineContinuation, p1) as LocationTaskContinuation).invokeSuspend(unit)
        }
    }

    /**
     * Builds a new instance with started set to false for each invocation, so the instance that
     * receives the call is a template and never runs a body itself. target is source, copied into
     * the new instance; input is either value or this instance's own input, depending on the
     * branch.
     */
    override fun create(completion: CoroutineContinuation, value: Any?): CoroutineContinuation {
        val target = source
        when (taskType.toInt()) {
            0 -> {
                val c = LocationTaskContinuation(target as ConstraintController, completion, 0)
                c.input = value as CoroutineContinuation
                return c
            }
            1 -> {
                val c = LocationTaskContinuation(target as ChannelSource, completion, 1)
                c.input = value as CoroutineContinuation
                return c
            }
            2 -> {
                val c = LocationTaskContinuation(target as ValueFlow, completion, 2)
                c.input = value
                return c
            }
            3 -> {
                val c = LocationTaskContinuation(target as List<*>, completion, 3)
                c.input = value
                return c
            }
            // Branch 4 uses the producer constructor and passes null for options.
            4 -> return LocationTaskContinuation(input as ChannelFlowProducer, null, target as ProducerTask, completion)
            5 -> {
                val c = LocationTaskContinuation(target as ChannelFlowProducer, completion, 5)
                c.input = value
                return c
            }
            6 -> return LocationTaskContinuation(input as HttpEngine, target as RequestData, completion, 6)
            7 -> return LocationTaskContinuation(input as Context, target as LocationSearchActivity, completion, 7)
            8 -> return LocationTaskContinuation(input as LocationManager, target as Context, completion, 8)
            9 -> return LocationTaskContinuation(input as Context, target as Location, completion, 9)
            10 -> return LocationTaskContinuation(
                input as NetworkRequestConstraintController,
                target as ProducerChannel,
                completion,
                10
            )
            11 -> {
                val c = LocationTaskContinuation(target as CollectorAdapter, completion, 11)
                c.input = value
                return c
            }
            12 -> return LocationTaskContinuation(input as PimiWorker, target as CancellationException, completion, 12)
            13 -> {
                val c = LocationTaskContinuation(target as TwoArgFunction, completion, 13)
                c.input = value
                return c
            }
            14 -> {
                val c = LocationTaskContinuation(target as SuspendingTask, completion, 14)
                c.input = value
                return c
            }
            15 -> return LocationTaskContinuation(input as ByteSource, target as ByteSink, completion, 15)
            16 -> {
                val c = LocationTaskContinuation(target as KeyValueStore, completion, 16)
                c.input = value
                return c
            }
            17 -> return LocationTaskContinuation(input as KeyValueStore, target as KeyRequest, completion, 17)
            else -> {
                // The fallback builds an instance with taskType 18, which invoke, create and
                // invokeSuspend all route through their else branches again.
                val c = LocationTaskContinuation(target as ValueCollector, completion, 18)
                c.input = value
                return c
            }
        }
    }

    /**
     * Returns SuspendMarker.COROUTINE_SUSPENDED when the inner call suspends. Otherwise it returns
     * the branch's value: Unit for most branches, or the inner call's result for branches 4, 6, 8,
     * 9, 13, 15 and 16. On resumption, result is the inner call's outcome, and throwOnFailure
     * rethrows it if it carries a failure.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        when (taskType.toInt()) {
            0 -> {
                // Registers a constraint listener and keeps it until the channel closes
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    // A failure handed in at first entry is rethrown here, before any listener is
                    // registered.
                    CommonFunctions.throwOnFailure(result)
                    val channel = input as ProducerChannel
                    val controller = source as ConstraintController
                    // The listener links the controller with the channel it publishes to; the
                    // close handler later gets the same listener.
                    val listener = ConstraintListener()
                    listener.controller = controller
                    listener.channel = channel
                    val tracker = controller.tracker
                    // Adding the listener, reading the system state and registering the receiver
                    // all happen under the tracker's lock, so they form one step with respect to
                    // other users of that lock.
                    synchronized(tracker.lock) {
                        // add returns false for a listener that is already in the set; in that
                        // case nothing is registered and no state is offered.
                        if (tracker.listeners.add(listener)) {
                            // Only the first listener reads the system state and registers the
                            // broadcast receiver; later listeners reuse the cached currentState.
                            if (tracker.listeners.size == 1) {
                                tracker.currentState = tracker.readSystemState()
                                Logger.get().debug(
                                    ConstraintTrackerLog.TAG,
                                    tracker.javaClass.simpleName + ": initial state = " + tracker.currentState
                                )
                                Logger.get().debug(
                                    BroadcastReceiverTrackerLog.TAG,
                                    tracker.javaClass.simpleName + ": registering receiver"
                                )
                                tracker.appContext.registerReceiver(tracker.broadcastReceiver, tracker.intentFilter())
                            }
                            // If the controller reports the cached state as constrained, the state
                            // sent is ConstraintsNotMet carrying the controller's stop reason;
                            // otherwise it is the ConstraintsMet singleton.
                            val state: ConstraintsState = if (controller.isConstrained(tracker.currentState)) {
                                val reason = controller.stopReason()
                                ConstraintsNotMet(reason)
                            } else {
                                ConstraintsMet.INSTANCE
                            }
                            // The initial state is offered to the channel while the lock is still
                            // held.
                            channel.offer(state)
                        }
                    }
                    // The close handler receives the controller and the same listener object,
                    // which awaitClose hands on when the channel closes.
                    val closeHandler = CloseHandler(0)
                    closeHandler.controller = source as ConstraintController
                    closeHandler.listener = listener
                    // Set before awaitClose, so the resume that follows the channel's closing
                    // takes the started branch and returns Unit.
                    started = true
                    if (ChannelUtils.awaitClose(channel, closeHandler, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Forwards the captured channel source into the receiver channel and completes once
            // collectTo finishes.
            1 -> {
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val channel = input as ProducerChannel
                    val channelSource = source as ChannelSource
                    // The channel reference is dropped from input before the suspending call; the
                    // local variable still holds it for that call.
                    input = null
                    started = true
                    if (channelSource.collectTo(channel, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Collects the captured flow into the receiver collector.
            2 -> {
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val collector = input as ValueCollector
                    val flow = source as ValueFlow
                    input = null
                    started = true
                    if (flow.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Hands the captured list and the receiver scope to BatchExecutors.DEFAULT.runAll and
            // completes once it returns or resumes.
            3 -> {
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val scope = input as TaskScope
                    val executor = BatchExecutors.DEFAULT
                    val items = source as List<*>
                    input = null
                    started = true
                    if (executor.runAll(items, scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Unlike most branches, this one returns the result of runInScope rather than Unit,
            // either directly or as the resumed value.
            4 -> {
                val producer = input as ChannelFlowProducer
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val task = source as ProducerTask
                    // Wraps the task and producer in a block that runInScope runs within a new
                    // scope; the third argument is null.
                    val block = ScopedProducerBlock(task, producer, null)
                    started = true
                    value = ScopeBuilders.runInScope(block, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            5 -> {
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val scope = input as SendScope
                    val producer = source as ChannelFlowProducer
                    input = null
                    started = true
                    if (producer.collectTo(scope, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Sends one request through the captured HTTP engine and returns whatever execute
            // produces.
            6 -> {
                val engine = input as HttpEngine
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    // Reads the Job from the engine's coroutine context. A missing Job, or one
                    // that is no longer active, raises ClientEngineClosedException before the
                    // request is sent.
                    val job = engine.coroutineContext().get(Singletons.JOB_KEY) as JobHandle?
                    if (job == null || !job.isActive()) {
                        throw ClientEngineClosedException("Client already closed")
                    }
                    val request = source as RequestData
                    started = true
                    value = engine.execute(request, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            7 -> {
                // Shows the saved location in the search screen header
                var value = result
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val store = Singletons.DATA_STORE
                    val context = input as Context
                    started = true
                    // value becomes the saved location, possibly null, either directly or when
                    // this continuation is resumed after the store suspends.
                    value = store.loadSavedLocation(context, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // With a null location the header views are left unchanged.
                val location = value as SavedLocation?
                if (location != null) {
                    // An empty subtitle hides the subtitle view with GONE; for example, "" gives
                    // GONE and any non-empty text gives VISIBLE. The title is written in either
                    // case.
                    val subtitle = location.subtitle
                    val activity = source as LocationSearchActivity
                    (activity.binding.fixedLocation.locationTitle as TextView).text = location.title
                    (activity.binding.fixedLocation.locationSubtitle as TextView).text = subtitle
                    (activity.binding.fixedLocation.locationSubtitle as TextView).visibility =
                        if (subtitle.length == 0) View.GONE else View.VISIBLE
                }
                return Unit
            }
            8 -> {
                // Asks the fused provider for the current location
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val locationManager = input as LocationManager
                    val context = source as Context
                    started = true
                    // Wraps the intercepted form of this continuation, so the consumer can resume
                    // it through the dispatcher. initCancellability is called before the platform
                    // request is made.
                    val cancellable = CancellableCont(1, ContinuationUtils.intercepted(this))
                    cancellable.initCancellability()
                    // The signal goes to getCurrentLocation, and the cancel handler below holds
                    // the same signal, linking coroutine cancellation to the platform request.
                    val signal = CancellationSignal()
                    // The consumer's callback is delivered on the context's main executor.
                    val executor: Executor = context.mainExecutor
                    val consumer = LocationResultConsumer()
                    consumer.continuation = cancellable
                    locationManager.getCurrentLocation(
                        LocationManager.FUSED_PROVIDER,
                        signal,
                        executor,
                        consumer
                    )
                    val cancelHandler = CancelSignalHandler(0)
                    cancelHandler.signal = signal
                    cancellable.invokeOnCancellation(cancelHandler)
                    // getResult returns the suspension marker if the consumer has not delivered
                    // yet; otherwise it returns the delivered value at once.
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
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val context = input as Context
                    val location = source as Location
                    started = true
                    val cancellable = CancellableCont(1, ContinuationUtils.intercepted(this))
                    cancellable.initCancellability()
                    // The Geocoder uses the device's default locale for the address text.
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val listener = GeocodeCallbackAdapter()
                    listener.continuation = cancellable
                    // Asks for at most one address; the listener resumes the cancellable
                    // continuation with the lookup's outcome.
                    geocoder.getFromLocation(
                        location.latitude,
                        location.longitude,
                        1,
                        listener
                    )
                    // As in branch 8, this is either the suspension marker or an outcome the
                    // listener has already delivered.
                    value = cancellable.getResult()
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            // Waits 1000 ms, then offers ConstraintsNotMet(7) on the captured channel and logs
            // that no network callback arrived.
            10 -> {
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    started = true
                    // If the resume after the delay carries a failure, throwOnFailure rethrows it,
                    // and the fallback state below is not sent.
                    if (DelayUtils.delay(1000L, this) === suspended) {
                        return suspended
                    }
                }
                Logger.get().debug(
                    NetworkConstraintLog.TAG,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                )
                (source as ProducerChannel).offer(ConstraintsNotMet(7))
                return Unit
            }
            // Unwraps the event's payload and passes it to the adapter's delegate; the delegate's
            // return value is ignored apart from the suspension check.
            11 -> {
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val event = input as WrappedEvent
                    val adapter = source as CollectorAdapter
                    val payload = event.payload
                    input = null
                    started = true
                    val outcome = adapter.delegate.invoke(payload, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            12 -> {
                // Saves the name and time of the worker's failure
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    // The context comes from the worker, and the recorded error name is the simple
                    // class name of the captured exception's runtime class.
                    val context = (input as PimiWorker).appContext
                    val error = (source as CancellationException).javaClass.simpleName
                    started = true
                    // The timestamp is taken when saving starts, not when the save completes.
                    val now = System.currentTimeMillis()
                    val store = Singletons.DATA_STORE
                    val errorStats = ErrorStats()
                    errorStats.errorName = error
                    errorStats.timestamp = now
                    // Both fields are set on ErrorStats before it is handed to the store.
                    val outcome = store.saveErrorStats(context, errorStats, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Calls the captured function with the tracked result, then marks the returned
            // TrackedResult as consumed before returning it.
            13 -> {
                var value = result
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val tracked = input as TrackedResult
                    val function = source as TwoArgFunction
                    input = null
                    started = true
                    value = function.invoke(tracked, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // This runs on both paths. The consumed flag is set after the function returns,
                // whether it returned directly or through a resume.
                val tracked = value as TrackedResult
                (tracked.status.consumed as AtomicBoolean).set(true)
                return tracked
            }
            // Ignores task.run's return value and always reports suspension, so this body
            // completes only when the task resumes this continuation. That resume then returns
            // Unit.
            14 -> {
                var outcome: Any? = null
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                        outcome = Unit
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val scope = input as CoroutineScopeHandle
                    val task = source as SuspendingTask
                    started = true
                    task.run(scope, this)
                    outcome = suspended
                }
                return outcome
            }
            15 -> {
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val byteSource = input as ByteSource
                    val sink = source as ByteSink
                    // The sink is wrapped in a writer that copyTo fills.
                    val writer = ByteSinkWriter(sink)
                    started = true
                    // Long.MAX_VALUE as the limit means the copy is not capped by a byte count;
                    // the branch returns copyTo's result.
                    value = CommonFunctions.copyTo(byteSource, writer, Long.MAX_VALUE, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            // Applies the receiver edit to the captured store and returns the result of update.
            16 -> {
                var value = result
                if (started) {
                    if (started) {
                        CommonFunctions.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val edit = input as StoreEdit
                    val store = source as KeyValueStore
                    started = true
                    value = store.update(edit, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
            // Reads the store's keys and discards them, returning Unit.
            17 -> {
                var value = result
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    val store = input as KeyValueStore
                    started = true
                    value = store.readKeys(this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // A result that is not a Set throws ClassCastException here, even though the keys
                // are not used.
                value as Set<*>
                return Unit
            }
            else -> {
                // Emits the receiver value to the captured collector.
                if (started) {
                    if (!started) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CommonFunctions.throwOnFailure(result)
                } else {
                    CommonFunctions.throwOnFailure(result)
                    // The item is kept in a local variable, so input can be cleared before emit
                    // suspends.
                    val item = input
                    val collector = source as ValueCollector
                    input = null
                    started = true
                    if (collector.emit(item, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
