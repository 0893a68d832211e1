/*
 * Plays sound effects by number. playSound reads the encoded data from file store slot 8, decodes
 * it and passes the bytes to playBytes, which plays them on a new thread for each call. Playback
 * happens only when the sound_effect_volume preference is between -1 and 2. That value times 10
 * becomes the master gain in decibels, clamped to the line's range. A static map is checked for
 * already decoded bytes, and clearCache empties it.
 */
package unnamed;

import com.solvonex.client.Client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class SoundPlayer
{

	private static final int soundSlot = 8;

	private static final Map cache = new HashMap();

	public static void playSound(int soundId, int delay)
	{
		// Returns early when the file system has no store at slot 8.
		if (soundSlot >= Client.fileSystem.stores.length)
		{
			return;
		}

		// Defaults to -2 when unset, which is outside the accepted -1 to 2 range, so nothing
		// plays.
		int volume = (Integer) PreferenceStore.get("sound_effect_volume", -2);
		if (volume > -2 && volume <= 2)
		{
			byte[] bytes = (byte[]) cache.get(soundId);
			if (bytes == null)
			{
				try
				{
					FileStore store = Client.fileSystem.stores[soundSlot];
					if (store == null)
					{
						return;
					}

					byte[] data = store.readBlock(soundId);
					if (data == null || data.length <= 0)
					{
						return;
					}

					// Read and decode errors are caught below and printed, so a bad entry simply
					// stays silent.
					SoundPlayer.playBytes(SoundDecoder.decode(ByteBuffer.wrap(data)), delay, volume);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				cache.put(soundId, bytes);
				playBytes(bytes, delay, volume);
			}
		}
	}

	private static void playBytes(final byte[] data, final int delay, final int volume)
	{
		if (data == null || data.length <= 0)
		{
			return;
		}

		// Each call gets its own thread, so sounds can overlap and playSound returns without
		// waiting for the delay or the playback.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (delay > 0)
					{
						// delay is in milliseconds, as Thread.sleep takes it.
						Thread.sleep(delay);
					}

					AudioInputStream audioIn = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
					AudioFormat format = audioIn.getFormat();

					DataLine.Info info = new DataLine.Info(Clip.class, format);
					Clip clip = (Clip) AudioSystem.getLine(info);
					clip.open(audioIn);

					FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);

					// Clamping to -3..3 caps the requested gain at ±30 dB before the control's own
					// range applies; volume 2 asks for 20 dB.
					int _volume = volume;
					if (_volume > 3)
					{
						_volume = 3;
					}

					if (_volume < -3)
					{
						_volume = -3;
					}

					gainControl.setValue(SoundPlayer.limitGain(gainControl, _volume * 10));

					clip.start();

					// Wait for the clip to finish playing
					long finishTime = (long) ((double) audioIn.getFrameLength() / format.getFrameRate() * 1000L);
					// The duration is scaled to whole milliseconds, e.g. 2.7 s gives 2700 ms;
					// anything shorter than 2000 ms is held for 2000 ms before the clip closes.
					if (finishTime < 2000)
					{
						finishTime = 2000;
					}

					// The thread holds the open line for the whole wait and only then closes the
					// clip and the stream.
					Thread.sleep(finishTime);
					clip.close();
					audioIn.close();
				}
				catch (LineUnavailableException | UnsupportedAudioFileException | IOException | InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Keeps the gain inside this control's own limits, which vary between audio lines; 20 dB on a
	 * line whose maximum is 6 dB becomes 6.
	 */
	private static float clampToRange(FloatControl control, float gain)
	{
		float max = control.getMaximum(); // This is the max gain in dB
		float min = control.getMinimum(); // This is the min gain in dB
		return Math.min(max, Math.max(min, gain));
	}

	public static void clearCache()
	{
		cache.clear();
	}

	/**
	 * Public entry point that only delegates to clampToRange.
	 */
	public static float limitGain(FloatControl control, float gain)
	{
		return clampToRange(control, gain);
	}
}
