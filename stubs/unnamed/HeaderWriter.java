package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.AsciiHeadersEncoder;
import java.util.Map;

/**
 * Stand-in for netty's final io.netty.handler.codec.AsciiHeadersEncoder: write is encode, Separator and
 * LineBreak are its SeparatorType and NewlineType.
 */
public final class HeaderWriter {
    public enum Separator {
        COLON(AsciiHeadersEncoder.SeparatorType.COLON);

        final AsciiHeadersEncoder.SeparatorType type;

        Separator(AsciiHeadersEncoder.SeparatorType type) {
            this.type = type;
        }
    }

    public enum LineBreak {
        LF(AsciiHeadersEncoder.NewlineType.LF);

        final AsciiHeadersEncoder.NewlineType type;

        LineBreak(AsciiHeadersEncoder.NewlineType type) {
            this.type = type;
        }
    }

    private final AsciiHeadersEncoder encoder;

    public HeaderWriter(ByteBuf buf, Separator separator, LineBreak lineBreak) {
        encoder = new AsciiHeadersEncoder(buf, separator.type, lineBreak.type);
    }

    public void write(Map.Entry<CharSequence, CharSequence> entry) {
        encoder.encode(entry);
    }
}
