package unnamed;

/**
 * A party that waits on a channel, as a WaiterEvent holds it.
 */
public interface ChannelWaiter {
}
