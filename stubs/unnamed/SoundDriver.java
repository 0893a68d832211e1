// Stands in for the game engine's music driver base class.
package unnamed;

/**
 * Music driver base: the protected hooks are empty and handleMessage always returns false.
 */
public abstract class SoundDriver {
    public abstract void playMusic(int id, byte[] data, int volume, boolean loop);

    public abstract void stopMusic();

    public abstract void playSong(int id);

    public abstract void sendControl(int control, int value);

    public abstract void sendShortMessage(int status, int data1, int data2, long timeStamp);

    public abstract void setVolume(int volume);

    public abstract void release();

    public abstract void close();

    protected boolean handleMessage(byte status, byte data1, byte data2, long timeStamp) {
        return false;
    }

    protected void resetTimestamp(long timeStamp) {
    }

    protected void sendEvent(int value, int id, long timeStamp) {
    }

    protected void startSong(int id, long timeStamp) {
    }
}
