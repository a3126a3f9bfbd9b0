package unnamed;

/**
 * A mutable int, shared between the code that creates it and a listener that changes it.
 */
public final class IntHolder {
    public int value;
}
