package unnamed;

import io.netty.handler.codec.stomp.LastStompContentSubframe;

/** Stand-in for netty's LastStompContentSubframe under the name SipMessageEncoder uses. */
public interface NullTerminatedContent extends SipResponse, LastStompContentSubframe {
}
