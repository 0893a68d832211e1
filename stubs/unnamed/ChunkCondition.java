package unnamed;

/** Stand-in for JCTools' MessagePassingQueue.ExitCondition: test is keepRunning. */
public interface ChunkCondition {
    boolean test();
}
