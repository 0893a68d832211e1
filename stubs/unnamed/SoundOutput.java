// Stands in for the game engine's audio output base class.
package unnamed;

/**
 * Audio output base where every method except initBuffer does nothing.
 */
public abstract class SoundOutput {
    public static final int DEFAULT_FLAG = 0;
    public int[] samples;

    protected SoundOutput(int sampleRate) {
    }

    protected void initBuffer(int size) {
        samples = new int[size];
    }

    public void open(int bufferSize) throws Exception {
    }

    public void close() {
    }

    public int getAvailable() {
        return 0;
    }

    public int getState() {
        return 0;
    }

    public void writeSamples() {
    }

    public void reset() {
    }

    public void setLevel(int level) throws Exception {
    }

    public void release() {
    }
}
