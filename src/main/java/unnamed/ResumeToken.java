package unnamed;

/**
 * What ResumableContinuation.tryResumeWith gives back when it resumed.
 */
public interface ResumeToken {
}
