/*
 * Plays MIDI songs through the Java Sound sequencer while routing its output through this object.
 * The constructor opens the system's default receiver and an unconnected sequencer, points the
 * sequencer's transmitter at this object, and reports any failure to Client.onMidiInitFailure.
 * Both handles are static, so a new instance replaces them for every instance. Release closes and
 * nulls them, after which every method that checks sequencer does nothing.
 */
package unnamed;

import com.solvonex.client.Client;

import java.io.ByteArrayInputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

public final class MidiPlayer extends SoundDriver implements Receiver {

  private static Receiver defaultReceiver = null;
  private static Sequencer sequencer = null;

  @Override
  public final void playMusic(int i, byte[] data, int j, boolean loop) {
    if (sequencer != null) {
      try {
        Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
        sequencer.setSequence(sequence);
        // A loop count of -1 is Sequencer.LOOP_CONTINUOUSLY, so a looping song repeats until
        // stopped; 0 plays it once.
        sequencer.setLoopCount(!loop ? 0 : -1);
        sendEvent(0, i, -1L);
        sequencer.start();
      } catch (Exception ex) {
        return;
      }
    }
  }

  @Override
  public final void stopMusic() {
    if (sequencer != null) {
      sequencer.stop();
      resetTimestamp(-1L);
    }
  }

  @Override
  public final synchronized void send(MidiMessage message, long timeStamp) {
    byte[] bytes = message.getMessage();
    // Messages shorter than three bytes, and those handleMessage returns false for, go to the
    // default receiver unchanged.
    if (bytes.length < 3 || !handleMessage(bytes[0], bytes[1], bytes[2], timeStamp))
      defaultReceiver.send(message, timeStamp);
  }

  public MidiPlayer() {
    try {
      defaultReceiver = MidiSystem.getReceiver();
      sequencer = MidiSystem.getSequencer(false);
      sequencer.getTransmitter().setReceiver(this);
      sequencer.open();
      resetTimestamp(-1L);
    } catch (Exception exception) {
      Client.onMidiInitFailure();
    }
  }

  @Override
  public final void release() {
    if (sequencer != null) {
      sequencer.close();
      sequencer = null;
    }
    if (defaultReceiver != null) {
      defaultReceiver.close();
      defaultReceiver = null;
    }
  }

  @Override
  public final void close() {
  }

  @Override
  public final void playSong(int i) {
    if (sequencer != null) {
      startSong(i, -1L);
    }
  }

  @Override
  public final synchronized void sendControl(int i, int j) {
    if (sequencer != null) {
      sendEvent(j, i, -1L);
    }
  }

  @Override
  public final void sendShortMessage(int status, int data1, int data2, long timeStamp) {
    try {
      ShortMessage shortmessage = new ShortMessage();
      shortmessage.setMessage(status, data1, data2);
      if (defaultReceiver != null)
        defaultReceiver.send(shortmessage, timeStamp);
    } catch (InvalidMidiDataException ex) {
    }
  }

  @Override
  public final void setVolume(int i) {
    // Any value above -90 stops playback; -90 and below leave it running.
    if (i > -90) {
      stopMusic();
    }
  }
}
