// Stands in for the game engine's sound file decoder.
package unnamed;

import java.nio.ByteBuffer;

public final class SoundDecoder {
    public static byte[] decode(ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return bytes;
    }
}
