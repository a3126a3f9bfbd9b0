package unnamed;

/**
 * Hears once whether a requested permission stands granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
