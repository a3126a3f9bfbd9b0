/*
 * Insets implementation that hands its host and platform insets straight to InsetsImplBase.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends InsetsImplBase {
    public WindowInsetsImpl(InsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }
}
