package unnamed;

/** Stand-in for JCTools' MessagePassingQueue.WaitStrategy, which NodeQueue.fillWhile takes but does not call. */
public interface ValueConsumer {
}
