package unnamed;

import android.view.WindowInsets;

/**
 * Keeps a host and the platform insets it was given.
 */
public class InsetsImplBase {
    public final InsetsCompat host;
    public final WindowInsets windowInsets;

    public InsetsImplBase(InsetsCompat host, WindowInsets windowInsets) {
        this.host = host;
        this.windowInsets = windowInsets;
    }
}
