package unnamed;

/** Stand-in for netty's package-private AbstractPooledDerivedByteBuf as ResourceView sees it: wrap sets the parent. */
public interface LeakTrackable {
    void wrap(PacketContext parent);
}
