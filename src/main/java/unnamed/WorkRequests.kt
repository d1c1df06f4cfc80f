package unnamed

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.TimeUnit

/**
 * A work request builder for a worker class: kind 0 builds a one-time request, kind 1 a periodic
 * one, from the values set on its work spec, with WorkManager's builders.
 */
class RequestBuilder(private val workerClass: Class<out ListenableWorker>, private val kind: Int) {
    @JvmField val workSpec = RequestSpecValues()

    fun build(): WorkRequest {
        val builder = if (kind == 0) OneTimeWorkRequest.Builder(workerClass)
            else PeriodicWorkRequest.Builder(workerClass, workSpec.intervalDuration, TimeUnit.MILLISECONDS,
                workSpec.flexDuration, TimeUnit.MILLISECONDS)
        return builder.setInputData(workSpec.input).setInitialDelay(workSpec.initialDelay, TimeUnit.MILLISECONDS).build()
    }
}

/** What a work request is built from. */
class RequestSpecValues {
    var input: Data = Data.EMPTY
    var intervalDuration = 0L
    var flexDuration = 0L
    var initialDelay = 0L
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
