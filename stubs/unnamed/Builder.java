package unnamed;

import io.netty.handler.codec.spdy.SpdyStreamFrame;

/** Stand-in for netty's io.netty.handler.codec.spdy.SpdyStreamFrame under the name StyledItem extends. */
public interface Builder extends SpdyStreamFrame {
}
