package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.Charset;

/** Stand-in for netty's io.netty.buffer.Unpooled under the name AttributeList uses. */
public final class Buffers {
    private Buffers() {
    }

    public static ByteBuf copiedBuffer(CharSequence string, Charset charset) {
        return Unpooled.copiedBuffer(string, charset);
    }

    public static CompositeByteBuf compositeBuffer() {
        return Unpooled.compositeBuffer();
    }
}
