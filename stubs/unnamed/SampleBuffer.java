// Stands in for the game engine's sound sample clip class.
package unnamed;

public final class SampleBuffer {
    public final int sampleRate;
    public final byte[] samples;
    public final int loopStart;
    public final int loopEnd;

    public SampleBuffer(int sampleRate, byte[] samples, int loopStart, int loopEnd) {
        this.sampleRate = sampleRate;
        this.samples = samples;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
    }
}
