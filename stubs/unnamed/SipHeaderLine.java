package unnamed;

import io.netty.handler.codec.stomp.StompFrame;

/** Stand-in for netty's StompFrame (headers and last content in one) under the name SipMessageEncoder uses. */
public interface SipHeaderLine extends StompFrame, SipMapHeader, NullTerminatedContent {
}
