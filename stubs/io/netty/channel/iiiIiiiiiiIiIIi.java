package io.netty.channel;

import io.netty.buffer.ByteBufAllocator;

/** Stand-in for netty's io.netty.channel.ChannelConfig under the obfuscated names QueuedChannel uses: true_() is getAllocator, true_(allocator) setAllocator. */
public interface iiiIiiiiiiIiIIi extends ChannelConfig {
    default ByteBufAllocator true_() {
        return getAllocator();
    }

    default ChannelConfig true_(ByteBufAllocator allocator) {
        return setAllocator(allocator);
    }
}
