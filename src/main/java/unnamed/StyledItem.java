/*
 * Declares a SPDY stream frame that also holds a ByteBuf content. Each declared method returns a
 * StyledItem, narrowing the inherited return types, and the interface adds no code.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufHolder;
import io.netty.handler.codec.spdy.SpdyStreamFrame;

public interface StyledItem extends SpdyStreamFrame, ByteBufHolder {

    StyledItem freeze();

    StyledItem apply(ByteBuf style);

    StyledItem build();

    StyledItem withPriority(int priority);

    StyledItem withEnabled(boolean enabled);

    @Override
    ByteBuf content();

    StyledItem reset();

    StyledItem copy();

    StyledItem withOffset(int offset);

    StyledItem invert();

    StyledItem withData(Object boolTrue);

}
