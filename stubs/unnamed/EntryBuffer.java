package unnamed;

/** Stand-in for netty's PooledByteBuf under the name RecencyList.insert takes. */
public interface EntryBuffer extends ChunkSubmitter {
}
