/*
 * Stand-in for the Flutter engine's accessibility bridge, which no registry reached here serves and
 * which is not rebuilt: only the members TouchExplorationListener uses.
 */
package io.flutter.view;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import unnamed.AccessibilityChangeCallback;
import unnamed.AccessibilityNode;

public class AccessibilityBridge {
    /** Set once the bridge is torn down; it then takes no more changes. */
    public boolean released;
    /** Whether accessible navigation is on. */
    public boolean accessibleNavigation;
    /** The node that touch exploration hovers, if any. */
    public AccessibilityNode hoveredNode;
    /** Told of accessibility changes; holds the engine's view. */
    public AccessibilityChangeCallback changeCallback;
    /** The accessibility feature flags the engine is given, one bit each. */
    public int features;
    private final AccessibilityManager accessibilityManager;

    public AccessibilityBridge(AccessibilityManager accessibilityManager) {
        this.accessibilityManager = accessibilityManager;
    }

    /** Sets or clears an accessibility feature flag. */
    public void setFeature(int flag, boolean on) {
        features = on ? features | flag : features & ~flag;
    }

    /**
     * Sends an accessibility event of the given type for the node with the given id, while
     * accessibility is on (the platform refuses events otherwise).
     */
    public void sendEvent(int nodeId, int eventType) {
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = new AccessibilityEvent(eventType);
        if (changeCallback != null) {
            event.setSource(changeCallback.view, nodeId);
        }
        accessibilityManager.sendAccessibilityEvent(event);
    }
}
