/*
 * Stand-in for the Flutter engine's semantics node, which is not rebuilt here: only its id.
 */
package unnamed;

public class AccessibilityNode {
    public final int id;

    public AccessibilityNode(int id) {
        this.id = id;
    }
}
