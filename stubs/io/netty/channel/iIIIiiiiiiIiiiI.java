package io.netty.channel;

/** Stand-in for netty's io.netty.channel.ChannelPipeline under the obfuscated names QueuedChannel uses: true_(msg) is fireChannelRead, final_() fireChannelReadComplete. */
public interface iIIIiiiiiiIiiiI extends ChannelPipeline {
    default ChannelPipeline true_(Object msg) {
        return fireChannelRead(msg);
    }

    default ChannelPipeline final_() {
        return fireChannelReadComplete();
    }
}
