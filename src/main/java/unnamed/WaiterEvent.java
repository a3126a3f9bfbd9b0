/*
 * Immutable wrapper around one ChannelWaiter, printed as WaiterEB followed by the payload.
 */
package unnamed;

public final class WaiterEvent {
    public final ChannelWaiter payload;

    public WaiterEvent(final ChannelWaiter payload) {
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + this.payload + ")";
    }
}
