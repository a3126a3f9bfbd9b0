package unnamed;

/**
 * The owner of a flow, which a FlowAbortException carries as flow.
 */
public interface FlowOwner {
}
