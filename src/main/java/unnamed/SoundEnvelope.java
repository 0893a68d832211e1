/*
 * Produces a piecewise-linear level curve from segments of duration and target level, one sample
 * per call. Durations are fractions of 65536 of the rate passed to nextSample, and levels are held
 * shifted left 15 bits so the per-sample slope keeps a fraction. The default is one ramp from 0 to
 * 65535 over the full length; read or decode replace the segments, and reset restarts the walk.
 */
package unnamed;

public final class SoundEnvelope {

  private int[] segmentLevels;
  private int[] segmentDurations;
  public int duration;
  public int loopEnd;
  private int segmentCount;
  public int loopStart;
  private int segmentEnd;
  private int segmentIndex;
  private int slope;
  private int position;
  private int sampleIndex;
  public int offset;

  public final int nextSample(int rate) {
    if (sampleIndex >= segmentEnd) {
      position = segmentLevels[segmentIndex++] << 15;
      if (segmentIndex >= segmentCount) {
        segmentIndex = segmentCount - 1;
      }
      // For example, duration 32768 at rate 1000 ends this segment at sample 500.
      segmentEnd = (int) (segmentDurations[segmentIndex] / 65536D * rate);
      if (segmentEnd > sampleIndex) {
        slope = ((segmentLevels[segmentIndex] << 15) - position) / (segmentEnd - sampleIndex);
      }
    }
    position += slope;
    sampleIndex++;
    // Returns the level before this step; after the last segment each call resets position to the
    // final level, so output holds there.
    return position - slope >> 15;
  }

  /**
   * The envelope's level at each of the given number of samples.
   */
  public final int[] render(int samples, int duration) {
    int[] levels = new int[Math.max(samples, 0)];
    reset();
    for (int i = 0; i < levels.length; i++) {
      // Passing samples as the rate stretches the segments over exactly this many outputs.
      levels[i] = nextSample(samples);
    }
    return levels;
  }

  public final void reset() {
    segmentEnd = 0;
    segmentIndex = 0;
    slope = 0;
    position = 0;
    sampleIndex = 0;
  }

  public final void decode(DataReader dataReader) {
    segmentCount = dataReader.readUnsignedShort();
    segmentDurations = new int[segmentCount];
    segmentLevels = new int[segmentCount];
    for (int i = 0; i < segmentCount; i++) {
      segmentDurations[i] = dataReader.readShort();
      segmentLevels[i] = dataReader.readShort();
    }

  }

  public final void read(DataReader dataReader) {
    duration = dataReader.readUnsignedShort();
    loopStart = dataReader.readUnsignedByte();
    loopEnd = dataReader.readUnsignedByte();
    decode(dataReader);
  }

  public SoundEnvelope() {
    segmentCount = 2;
    segmentDurations = new int[2];
    segmentLevels = new int[2];
    segmentDurations[0] = 0;
    segmentDurations[1] = 65535;
    segmentLevels[0] = 0;
    segmentLevels[1] = 65535;
  }
}
