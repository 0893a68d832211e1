/*
 * Holds public fields for attack, decay, sustain, three envelope references, duration and delay,
 * with no behaviour of its own.
 */
package unnamed;

public final class SoundSettings extends SoundEnvelopeBase {

    public int attack;

    public int decay;

    public int sustain;

    public EntityBase pitchEnvelope;

    public EntityBase volumeEnvelope;

    public EntityBase filterEnvelope;

    public int duration;
    
    public int delay;
}
