package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.stomp.StompContentSubframe;

/** Stand-in for netty's StompContentSubframe: getContent is content(). */
public interface SipResponse extends SipMessage, StompContentSubframe {
    default ByteBuf getContent() {
        return content();
    }
}
