package unnamed;

/**
 * Stand-in for netty's package-private io.netty.buffer.PooledByteBuf as Chunk hands it memory: submit is init
 * (chunk, handle, offset, length, maximum length, thread cache).
 */
public interface ChunkSubmitter {
    void submit(Chunk chunk, long handle, int offset, int length, int maxLength, Object cache);
}
