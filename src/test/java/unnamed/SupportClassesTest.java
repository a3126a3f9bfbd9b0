/*
 * Checks small support classes: the iterator over an IndexedMap's keys or values, the abort
 * exception a flow carries, and the listener that reacts when touch exploration turns on or off.
 * The accessibility tests wire an AccessibilityBridge to a change callback that holds an engine
 * view. They then watch whether the view draws, which events the manager sends and which bridge
 * fields change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.view.AccessibilityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportClassesTest {
    /**
     * Collects what the iterator has left, from its current position on.
     */
    private static List<Object> drain(ElementIterator it) {
        List<Object> out = new ArrayList<>();
        it.forEachRemaining(out::add);
        return out;
    }

    @Test
    public void elementIteratorWalksKeysOrValuesAndRemovesThroughTheMap() {
        IndexedMap map = new IndexedMap();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        // The second argument picks keys with 0 and values with 1.
        assertEquals(Arrays.asList("a", "b", "c"), drain(new ElementIterator(map, 0)));
        assertEquals(Arrays.asList(1, 2, 3), drain(new ElementIterator(map, 1)));

        ElementIterator it = new ElementIterator(map, 0);
        // Remove throws before any next, and again on a second remove after one, as the Iterator
        // contract requires.
        assertThrows(IllegalStateException.class, it::remove);
        it.next();
        assertEquals("b", it.next());
        // Removing b goes through the map, so the map shrinks to 2 and the iterator still yields c
        // next instead of skipping it after the shift.
        it.remove();
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(Arrays.asList("c"), drain(it));
        assertEquals(2, map.size);
        assertEquals(Arrays.asList(1, 3), drain(new ElementIterator(map, 1)));
    }

    @Test
    public void flowAbortCarriesItsOwnerAndNoStackTrace() {
        FlowOwner owner = new FlowOwner() { };
        FlowAbortException abort = new FlowAbortException(owner);
        assertSame(owner, abort.flow);
        assertEquals("Flow was aborted, no more elements needed", abort.getMessage());
        assertEquals(0, abort.getStackTrace().length);
    }

    @Test
    public void touchExplorationOffLetsGoOfTheHoveredNode() {
        Application app = RuntimeEnvironment.getApplication();
        AccessibilityManager manager = app.getSystemService(AccessibilityManager.class);
        // Accessibility must be on, or sendEvent drops the event and the hover exit below would
        // never be seen.
        shadowOf(manager).setEnabled(true);
        AccessibilityBridge bridge = new AccessibilityBridge(manager);
        EngineView view = new EngineView(app, false);
        bridge.changeCallback = new AccessibilityChangeCallback(view);
        bridge.accessibleNavigation = true;
        // Flag 1 is set so the test can see it cleared.
        bridge.setFeature(1, true);
        bridge.hoveredNode = new AccessibilityNode(5);
        manager.addTouchExplorationStateChangeListener(new TouchExplorationListener(bridge, manager));

        // Turning exploration on sends nothing, and the view keeps drawing.
        shadowOf(manager).setTouchExplorationEnabled(true);
        assertFalse(view.willNotDraw());
        assertTrue(shadowOf(manager).getSentAccessibilityEvents().isEmpty());

        // Turning it off sends one hover exit and clears the hovered node, accessible navigation
        // and flag 1. The view still draws while accessibility is on.
        shadowOf(manager).setTouchExplorationEnabled(false);
        List<AccessibilityEvent> sent = shadowOf(manager).getSentAccessibilityEvents();
        assertEquals(1, sent.size());
        assertEquals(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT, sent.get(0).getEventType());
        assertNull(bridge.hoveredNode);
        assertFalse(bridge.accessibleNavigation);
        assertEquals(0, bridge.features & 1);
        assertFalse(view.willNotDraw());
    }

    @Test
    public void viewDrawsOnlyForAccessibilityOrSoftwareRenderingAndATornDownBridgeChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AccessibilityManager manager = app.getSystemService(AccessibilityManager.class);
        AccessibilityBridge bridge = new AccessibilityBridge(manager);
        EngineView view = new EngineView(app, false);
        bridge.changeCallback = new AccessibilityChangeCallback(view);
        TouchExplorationListener listener = new TouchExplorationListener(bridge, manager);
        // With accessibility off, exploration off stops the view drawing and exploration on brings
        // it back.
        listener.onTouchExplorationStateChanged(false);
        assertTrue(view.willNotDraw());
        listener.onTouchExplorationStateChanged(true);
        assertFalse(view.willNotDraw());

        // A view built for software rendering draws even with both off, undoing the setWillNotDraw
        // just before.
        EngineView software = new EngineView(app, true);
        bridge.changeCallback = new AccessibilityChangeCallback(software);
        software.setWillNotDraw(true);
        listener.onTouchExplorationStateChanged(false);
        assertFalse(software.willNotDraw());

        // Once released, the bridge takes no changes: navigation and the hovered node stay, the
        // new view keeps drawing and no event goes out.
        bridge.released = true;
        bridge.accessibleNavigation = true;
        bridge.hoveredNode = new AccessibilityNode(5);
        EngineView other = new EngineView(app, false);
        bridge.changeCallback = new AccessibilityChangeCallback(other);
        listener.onTouchExplorationStateChanged(false);
        assertTrue(bridge.accessibleNavigation);
        assertEquals(5, bridge.hoveredNode.id);
        assertFalse(other.willNotDraw());
        assertTrue(shadowOf(manager).getSentAccessibilityEvents().isEmpty());
    }
}
