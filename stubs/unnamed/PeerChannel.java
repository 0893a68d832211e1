package unnamed;

/** Stand-in for the queued write task QueuedChannel creates and passes through its queue; opaque here. */
public final class PeerChannel {
    public PeerChannel(QueuedChannel channel, PeerChannel write) {
    }
}
