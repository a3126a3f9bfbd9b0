package unnamed;

/**
 * A mutable float, shared between the code that creates it and a listener that changes it.
 */
public final class FloatHolder {
    public float value;
}
