package io.netty.channel;

import unnamed.HookExecutor;

/**
 * Stand-in for netty's io.netty.channel.SingleThreadEventLoop under the obfuscated name QueuedChannel accepts
 * (a single-thread loop, netty's DefaultEventLoop) whose shutdown hooks QueuedChannel adds and removes.
 */
public class IiIIiiiiiiIIIiI extends DefaultEventLoop implements iiiiIiiiiiIIIIi, HookExecutor {
    @Override
    public void addHook(Runnable task) {
        addShutdownHook(task);
    }

    @Override
    public void removeHook(Runnable task) {
        removeShutdownHook(task);
    }
}
