/*
 * Continuation contract that adds resume, cancel and try-resume operations, several of which
 * accept a cancellation handler.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResumableContinuation extends Continuation {
    void completeWith(Object value, CancellationHandler handler);

    boolean cancelWith(Throwable cause);

    void resumeSuccess(Object value);

    ResumeToken tryResumeWith(Object value, CancellationHandler handler);
}
