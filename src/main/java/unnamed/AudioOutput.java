/*
 * Streams 16-bit mono, signed, little-endian audio at 22050 Hz to a Java Sound SourceDataLine.
 * open acquires and starts the line, writeSamples turns 256 samples from the inherited samples
 * array into 512 bytes per call, and close releases the line.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public final class AudioOutput extends SoundOutput {

    private SourceDataLine line;
    private byte[] buffer;

    public AudioOutput() throws Exception {
        super(22050);
        buffer = new byte[512];
        format = new AudioFormat(22050F, 16, 1, true, false);
    }

    @Override
    public final void open(int bufferSize) throws LineUnavailableException {
        try {
            // The line buffer is requested in bytes, two per 16-bit sample, so bufferSize counts
            // samples.
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, this.format, bufferSize * 2);
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open();
            line.start();
        } catch (LineUnavailableException lineunavailableexception) {
            line = null;
            throw lineunavailableexception;
        }
    }

    @Override
    public final void close() {
        if (line != null) {
            line.close();
            line = null;
        }
    }


    @Override
    public final int getAvailable() {
        // Free bytes are halved to give free space in samples. This requires open to have
        // succeeded.
        return line.available() >> 1;
    }

    @Override
    public final void writeSamples() {
        for (int k = 0; k < 256; k++) {
            int sample = samples[k];
            // Clamp samples outside the signed 24-bit range
            if ((sample + 0x800000 & 0xff000000) != 0)
                sample = 0x7fffff ^ sample >> 31;
            // Only bits 8 to 23 are kept, low byte first. For example, 0x900000 clamps to 0x7fffff
            // and is written as bytes 0xff, 0x7f.
            buffer[k * 2] = (byte) (sample >> 8);
            buffer[k * 2 + 1] = (byte) (sample >> 16);
        }
        line.write(buffer, 0, 512);
    }

    private AudioFormat format;
}
