package unnamed;

import io.netty.util.internal.PlatformDependent;
import java.util.Random;

/**
 * Stand-in for netty's io.netty.util.internal.PlatformDependent under the name DnsQueryCache and
 * OffsetBufferView use: random() is threadLocalRandom(), the rest keep netty's names.
 */
public final class Platform {
    private Platform() {
    }

    public static Random random() {
        return PlatformDependent.threadLocalRandom();
    }

    public static long getLong(long address) {
        return PlatformDependent.getLong(address);
    }

    public static int getInt(long address) {
        return PlatformDependent.getInt(address);
    }

    public static short getShort(long address) {
        return PlatformDependent.getShort(address);
    }

    public static void putShort(long address, short value) {
        PlatformDependent.putShort(address, value);
    }

    public static void putInt(long address, int value) {
        PlatformDependent.putInt(address, value);
    }

    public static void putLong(long address, long value) {
        PlatformDependent.putLong(address, value);
    }
}
