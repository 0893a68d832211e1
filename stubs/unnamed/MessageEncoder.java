package unnamed;

import io.netty.handler.codec.MessageToMessageEncoder;

/** Stand-in for netty's MessageToMessageEncoder over STOMP subframes, as SipMessageEncoder extends it. */
public abstract class MessageEncoder extends MessageToMessageEncoder<SipMessage> {
}
