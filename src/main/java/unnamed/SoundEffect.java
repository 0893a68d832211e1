/*
 * Decodes sound effects from a stream into a static table and renders each one into byte samples
 * at 22050 Hz. read parses records until a terminator. The private constructor fills up to ten
 * envelope slots, plus loop bounds in milliseconds. toAudioClip mixes the envelopes and converts
 * the loop bounds to sample positions.
 */
package unnamed;

public final class SoundEffect {

    private int loopEnd;

    private int loopStart;

    private SoundEnvelope[] envelopes = new SoundEnvelope[10];
    // sound effects by id
    public static SoundEffect[] effects = new SoundEffect[5000];

    public static void read(DataReader packetReader) {
        while (true) {
            int soundEffectId = packetReader.readShort();
            // 65535 ends the list. Ids outside the table are still parsed, which keeps the reader
            // on the next record, but the effect is dropped.
            if (soundEffectId == 65535) break;
            SoundEffect effect = new SoundEffect(packetReader);
            if (soundEffectId >= 0 && soundEffectId < effects.length) {
                effects[soundEffectId] = effect;
            }
        }
    }

    public final SampleBuffer toAudioClip() {
        byte[] buf = this.mixSamples();
        // Milliseconds become sample indices: a loop start of 100 gives 100 * 22050 / 1000 = 2205.
        return new SampleBuffer(22050, buf, this.loopStart * 22050 / 1000, this.loopEnd * 22050 / 1000);
    }

    public final int trimLeadingSilence() {
        // 9999999 marks that no envelope or loop was seen. Shifts come in 20 ms steps, so offsets
        // 45 and 100 give shift 2 and become 5 and 60.
        int shift = 9999999;
        int i;
        for (i = 0; i < 10; ++i) {
            if (this.envelopes[i] != null && this.envelopes[i].offset / 20 < shift) {
                shift = this.envelopes[i].offset / 20;
            }
        }
        if (this.loopStart < this.loopEnd && this.loopStart / 20 < shift) {
            shift = this.loopStart / 20;
        }
        if (shift == 9999999 || shift == 0) return 0;
        for (i = 0; i < 10; ++i) {
            if (this.envelopes[i] != null) {
                this.envelopes[i].offset -= shift * 20;
            }
        }
        if (this.loopStart < this.loopEnd) {
            this.loopStart -= shift * 20;
            this.loopEnd -= shift * 20;
        }
        return shift;
    }

    private byte[] mixSamples() {
        int length;
        int sampleCount;
        int i;
        int envelopeSamples;
        int start;
        int j;
        int[] rendered;
        byte[] buf;
        length = 0;
        for (i = 0; i < 10; ++i) {
            if (this.envelopes[i] != null && this.envelopes[i].duration + this.envelopes[i].offset > length) {
                length = this.envelopes[i].duration + this.envelopes[i].offset;
            }
        }
        if (length == 0) {
            return new byte[0];
        }
        // A 500 ms length gives 500 * 22050 / 1000 = 11025 samples.
        sampleCount = length * 22050 / 1000;
        buf = new byte[sampleCount];

        for (i = 0; i < 10; ++i) {
            if (this.envelopes[i] != null) {
                envelopeSamples = this.envelopes[i].duration * 22050 / 1000;
                start = this.envelopes[i].offset * 22050 / 1000;
                rendered = this.envelopes[i].render(envelopeSamples, this.envelopes[i].duration);
                if (start < 0 || envelopeSamples < 0) {
                    continue;
                }
                // Mixing stops at the smallest of the envelope's sample count, what render
                // returned, and the space left in the buffer.
                int end = Math.min(Math.min(envelopeSamples, rendered.length), buf.length - start);
                for (j = 0; j < end; ++j) {
                    int sample = buf[start + j] + (rendered[j] >> 8);
                    // clamp to the signed byte range
                    if ((sample + 128 & -256) != 0) {
                        // Outside -128 to 127 the sign bit picks the limit: 200 gives 0 ^ 127 =
                        // 127, and -300 gives -1 ^ 127 = -128.
                        sample = sample >> 31 ^ 127;
                    }
                    buf[start + j] = (byte) sample;
                }
            }
        }
        return buf;
    }

    private SoundEffect(DataReader packetReader) {
        for (int i = 0; i < 10; ++i) {
            int type = packetReader.readUnsignedByte();
            if (type != 0) {
                // A nonzero first byte belongs to the envelope, so the position steps back one for
                // SoundEnvelope.read to consume it. A zero leaves the slot empty.
                --packetReader.position;
                this.envelopes[i] = new SoundEnvelope();
                this.envelopes[i].read(packetReader);
            }
        }
        this.loopStart = packetReader.readShort();
        this.loopEnd = packetReader.readShort();
    }

    private SoundEffect() {
    }
}
