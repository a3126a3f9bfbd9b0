package unnamed;

/**
 * A mutable boolean, shared between the code that creates it and a listener that changes it.
 */
public final class BooleanHolder {
    public boolean value;
}
