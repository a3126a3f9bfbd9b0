/*
 * Keeps a Flutter AccessibilityBridge in step with the system's touch-exploration setting. When
 * exploration turns off, it drops accessible navigation and ends the hover on any hovered node. It
 * then recomputes whether the engine view needs to draw.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import io.flutter.view.AccessibilityBridge;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityManager accessibilityManager;
    public final AccessibilityBridge accessibilityBridge;

    public TouchExplorationListener(AccessibilityBridge bridge, AccessibilityManager accessibilityManager) {
        this.accessibilityManager = accessibilityManager;
        this.accessibilityBridge = bridge;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
        AccessibilityBridge bridge = this.accessibilityBridge;
        // Does nothing once the bridge has been released.
        if (bridge.released) {
            return;
        }
        if (!touchExplorationEnabled) {
            if (bridge.accessibleNavigation) {
                bridge.accessibleNavigation = false;
                bridge.setFeature(1, false);
            }
            AccessibilityNode hoveredNode = bridge.hoveredNode;
            if (hoveredNode != null) {
                // Ends the hover on the last hovered node, then clears the node so the exit is
                // sent only once.
                bridge.sendEvent(hoveredNode.id, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                bridge.hoveredNode = null;
            }
        }
        AccessibilityChangeCallback callback = bridge.changeCallback;
        if (callback != null) {
            boolean isEnabled = this.accessibilityManager.isEnabled();
            EngineView engineView = (EngineView) callback.view;
            // With software rendering the view always draws. Otherwise drawing is skipped only
            // when accessibility and touch exploration are both off: enabled false and exploration
            // false give setWillNotDraw(true).
            if (engineView.engine.renderer.jni.getIsSoftwareRenderingEnabled()) {
                engineView.setWillNotDraw(false);
            } else {
                engineView.setWillNotDraw(!isEnabled && !touchExplorationEnabled);
            }
        }
    }
}
