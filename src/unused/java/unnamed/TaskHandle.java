/*
 * Declares a cancellable task that sits in a context as an element: starting, active and cancelled
 * checks, cancelling with a cause, awaiting, completion handlers and linking child tasks.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface TaskHandle extends ContextElement {

    boolean isActive();

    boolean isCancelled();

    boolean start();

    void cancelWith(CancellationException cancellationException);

    CancellationException getCancellationCause();

    Object awaitInternal(ResumeCallback completion);

    Disposable invokeOnHandler(boolean onCancelling, boolean once, UnaryFunction handler);

    ChildTaskLink attachChild(ChildTask child);

    Disposable invokeOnCompletion(UnaryFunction handler);

}
