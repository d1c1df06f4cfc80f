/*
 * Runs a submitted task on the next draw of the host activity's decor view, then removes itself as
 * a draw listener. execute stores the task and then either invalidates the decor view or posts an
 * ActivityTask for the next animation frame, depending on invalidatePosted. onDraw runs and clears
 * the pending task. It posts run, which unregisters the listener, once the host's fully drawn
 * state is reported, or when no task is pending and uptime exceeds lastDrawTime.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class PostDrawExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public Runnable pendingTask;
    public long lastDrawTime;

    public BaseActivity host;
    public boolean invalidatePosted;

    @Override
    public final void execute(Runnable runnable) {
        pendingTask = runnable;
        final View decor = host.getWindow().getDecorView();
        if (invalidatePosted) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decor.invalidate();
            } else {
                decor.postInvalidate(); // Safe for non-UI threads
            }
        } else {
            ActivityTask task = new ActivityTask((byte)4);
            task.executor = this;
            decor.postOnAnimation(task);
        }
    }

    @Override
    public final void onDraw() {
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
            FullyDrawnState state = host.fullyDrawnState;
            boolean reported;
            // The reported flag is read while holding state.lock and is used after the lock is
            // released.
            synchronized (state.lock) {
                reported = state.reported;
            }
            if (reported) {
                invalidatePosted = false;
                host.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > lastDrawTime){
            invalidatePosted = false;
            host.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        host.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
