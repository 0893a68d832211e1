/*
 * Provides a Netty event loop group that gives each channel its own loop. Every constructor
 * forwards to the parent.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadedEventLoopGroup extends io.netty.channel.ThreadPerChannelEventLoopGroup {
  public ThreadedEventLoopGroup() {
    // Zero reaches the parent as its limit, which it reads as no channel limit.
    this(0);
  }

  public ThreadedEventLoopGroup(int threadCount) {
    // The JDK default factory creates non-daemon threads at normal priority.
    this(threadCount, Executors.defaultThreadFactory());
  }

  public ThreadedEventLoopGroup(int threadCount, Executor executor) {
    super(threadCount, executor);
  }

  public ThreadedEventLoopGroup(int threadCount, ThreadFactory threadFactory) {
    super(threadCount, threadFactory);
  }
}
