package unnamed;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeadersSubframe;

/** Stand-in for netty's StompHeadersSubframe: getStartLine is command(), getHeaders is headers(), as its entries. */
public interface SipMapHeader extends SipMessage, StompHeadersSubframe {
    default StompCommand getStartLine() {
        return command();
    }

    default Iterable getHeaders() {
        return headers();
    }
}
