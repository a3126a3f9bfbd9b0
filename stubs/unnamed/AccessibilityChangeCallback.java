/*
 * Stand-in for the Flutter engine's accessibility change callback, which is not rebuilt here: only
 * the engine view it holds.
 */
package unnamed;

import android.view.View;

public class AccessibilityChangeCallback {
    public final View view;

    public AccessibilityChangeCallback(View view) {
        this.view = view;
    }
}
