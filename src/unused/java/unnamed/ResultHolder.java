/*
 * Exposes the handle and error fields through ResultSource getters; both stay null until callers
 * assign them.
 */
package unnamed;

public final class ResultHolder implements ResultSource {
    public CancellableSuspend handle;
    public Throwable error;

    @Override
    public ResumeHandle getHandle() {
        return handle;
    }

    @Override
    public Throwable getError() {
        return error;
    }
}
