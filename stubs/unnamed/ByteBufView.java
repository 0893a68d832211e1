package unnamed;

/** Stand-in for netty's io.netty.util.ReferenceCounted as the in-tree buffer views see themselves; asView is touch(). */
public interface ByteBufView {
    ByteBufView asView();
}
