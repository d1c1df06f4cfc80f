/*
 * TAG is built once at class load by WorkLogger.tagWithPrefix from "WorkerFactory".
 */
package unnamed;

public abstract class WorkerLogTags {
    public static final String TAG;

    static {
        TAG = WorkLogger.tagWithPrefix("WorkerFactory");
    }


}
