/*
 * Runs a widget refresh as a WorkManager coroutine job and records a status with a timestamp
 * around it. A "Running" status is saved first. Then the refresh mode is read from the input data,
 * the updater runs, and its result status is saved. On cancellation, the exception's simple class
 * name is saved and the exception is rethrown. On any other exception, the class name is saved and
 * the work reports failure.
 */
package com.zalvavan.pimiwidget.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import unnamed.RefreshMode
import unnamed.WidgetStatus
import unnamed.WidgetTask

class PimiWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val context = applicationContext
        return try {
            val updateInfo = WidgetStatus().apply {
                this.status = "Running"
                this.timestamp = System.currentTimeMillis()
            }
            WidgetTask.STORE.saveStatus(context, updateInfo)

            val actionValue = inputData.keyValueMap["key_update_action"] as? String
            // A missing key falls back to REFRESH_THEN_FETCH, but an unknown name makes valueOf
            // throw, which lands in the generic catch and returns failure.
            val action = actionValue?.let { RefreshMode.valueOf(it) } ?: RefreshMode.REFRESH_THEN_FETCH

            val result = WidgetTask.UPDATER.updateWidgets(context, action)

            val finalUpdateInfo = WidgetStatus().apply {
                this.status = result.status
                this.timestamp = System.currentTimeMillis()
            }
            WidgetTask.STORE.saveStatus(context, finalUpdateInfo)

            Result.success()
        } catch (e: CancellationException) {
            // Failures while handling the cancellation are ignored; the cancellation is rethrown
            runCatching {
                // NonCancellable lets the status save finish even though the worker's coroutine is
                // already cancelled.
                withContext(NonCancellable) {
                    val cancelInfo = WidgetStatus().apply {
                        this.status = e::class.java.simpleName
                        this.timestamp = System.currentTimeMillis()
                    }
                    WidgetTask.STORE.saveStatus(applicationContext, cancelInfo)
                }
            }
            // Rethrowing keeps the cancellation visible to WorkManager instead of turning it into
            // a success or failure result.
            throw e
        } catch (e: Exception) {
            // Wrapping the save means an error while recording the status cannot replace the
            // failure result with a thrown exception.
            runCatching {
                val errorInfo = WidgetStatus().apply {
                    this.status = e::class.java.simpleName
                    this.timestamp = System.currentTimeMillis()
                }
                WidgetTask.STORE.saveStatus(context, errorInfo)
            }
            Result.failure()
        }
    }
}
