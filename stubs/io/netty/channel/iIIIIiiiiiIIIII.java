package io.netty.channel;

/** Stand-in for netty's RecvByteBufAllocator.Handle under the obfuscated names QueuedChannel uses: true_(config) is reset, true_() continueReading. */
public final class iIIIIiiiiiIIIII {
    private final RecvByteBufAllocator.Handle handle;

    iIIIIiiiiiIIIII(RecvByteBufAllocator.Handle handle) {
        this.handle = handle;
    }

    public void true_(ChannelConfig config) {
        handle.reset(config);
    }

    public boolean true_() {
        return handle.continueReading();
    }
}
