package io.netty.channel;

/** Stand-in for netty's io.netty.channel.EventLoop under the obfuscated name QueuedChannel uses: const__3() is inEventLoop. */
public interface iiiiIiiiiiIIIIi extends EventLoop {
    default boolean const__3() {
        return inEventLoop();
    }
}
