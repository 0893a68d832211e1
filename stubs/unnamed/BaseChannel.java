package unnamed;

/** Stand-in for the third-party base interface TextChannel extends; it adds no members. */
public interface BaseChannel {
}
