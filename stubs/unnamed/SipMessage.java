package unnamed;

import io.netty.handler.codec.stomp.StompSubframe;

/** Stand-in for netty's io.netty.handler.codec.stomp.StompSubframe under the name SipMessageEncoder uses. */
public interface SipMessage extends StompSubframe {
}
