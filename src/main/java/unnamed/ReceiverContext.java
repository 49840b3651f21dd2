package unnamed;

/**
 * Passed to a Broadcaster with each broadcast it receives.
 */
public final class ReceiverContext {
}
