/*
 * Holds mutable envelope playback counters on a Node; duration starts at -1 while every other
 * field starts at zero.
 */
package unnamed;

public final class SoundState extends Node {

  public int envelopeIndex;
  public int segmentLevel;
  public int segmentDuration;
  public int duration;
  public int loopEnd;
  public int segmentCount;
  public int loopStart;
  public int segmentEnd;
  public int segmentIndex;
  public int slope;
  public int position;
  public int sampleIndex;
  public int exponent;

  public SoundState() {
    duration = -1;
  }
}
