/*
 * Cancellation thrown to stop a flow early, carrying the flow's owner in flow.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class FlowAbortException extends CancellationException {
    public final transient Object flow;

    public FlowAbortException(FlowOwner owner) {
        super("Flow was aborted, no more elements needed");
        this.flow = owner;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // Skips stack capture and leaves an empty trace, so constructing one costs little.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
