package unnamed

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture

/** WorkManager as the status dialog reads it: dataSource.records are the work infos of the periodic refresh. */
class WorkManagerHolder(@JvmField val dataSource: Records) {
    class Records(private val workManager: WorkManager) {
        /** Asked anew on each read. */
        val records: ListenableFuture<List<WorkInfo>>
            get() = workManager.getWorkInfosForUniqueWork("periodic-update-jdoe-pimi-widget")
    }

    companion object {
        @JvmStatic
        fun instance(context: Context): WorkManagerHolder = WorkManagerHolder(Records(WorkManager.getInstance(context)))
    }
}
