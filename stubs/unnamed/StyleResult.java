package unnamed;

/** Stand-in for the buffer type StyledItem hands out (netty's ByteBuf there); a type only. */
public interface StyleResult {
}
