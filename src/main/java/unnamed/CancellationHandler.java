package unnamed;

/**
 * What a ResumableContinuation is handed to run on cancellation; nothing calls it here.
 */
public interface CancellationHandler {
}
