package unnamed

import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import java.util.concurrent.TimeUnit

// The WorkManager names PimiWidgetUtils' scheduling code uses, on the real library.
typealias OneTimeRequest = OneTimeWorkRequest
typealias PeriodicRequest = PeriodicWorkRequest
typealias WorkManagerInstance = WorkManager
typealias UpdatePolicy = ExistingPeriodicWorkPolicy
typealias PeriodicWorkPolicy = ExistingPeriodicWorkPolicy
typealias ExistingWorkMode = ExistingWorkPolicy
typealias UniqueWorkPolicy = ExistingWorkPolicy
typealias DataBuilder = Data.Builder
typealias KeyValue<A, B> = Pair<A, B>

/** A work request builder for a worker class: kind 0 builds a one-time request, kind 1 a periodic one. */
class RequestBuilder(workerClass: Class<out ListenableWorker>, kind: Int) {
    private val builder: WorkRequest.Builder<*, *> =
        if (kind == 0) OneTimeWorkRequest.Builder(workerClass)
        else PeriodicWorkRequest.Builder(workerClass, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)

    val workSpec: WorkSpec
        get() = builder.workSpec

    fun build(): WorkRequest = builder.build()
}

/** Unique work: the requests enqueued under one name with the given policy. */
class WorkChain(
    private val workManager: WorkManager,
    private val name: String,
    private val policy: ExistingWorkPolicy,
    private val requests: List<WorkRequest>,
    kind: Int
) {
    fun enqueue(): Operation = WorkContinuationImpl(workManager as WorkManagerImpl, name, policy, requests).enqueue()
}
