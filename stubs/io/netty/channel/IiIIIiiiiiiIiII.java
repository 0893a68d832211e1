package io.netty.channel;

/** Stand-in for netty's io.netty.channel.DefaultChannelConfig under the obfuscated name QueuedChannel creates. */
public class IiIIIiiiiiiIiII extends DefaultChannelConfig implements iiiIiiiiiiIiIIi {
    public IiIIIiiiiiiIiII(Channel channel) {
        super(channel);
    }
}
