package unnamed;

/**
 * The host whose window insets an InsetsImplBase keeps.
 */
public interface InsetsCompat {
}
