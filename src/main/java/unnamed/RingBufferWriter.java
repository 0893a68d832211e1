/*
 * Decouples callers from a slow OutputStream. write copies bytes into a circular buffer without
 * blocking, and a daemon thread started by the constructor drains them to the stream, flushing
 * whenever the buffer empties. Both sides change the positions only under the object's monitor.
 * shutdown sets closed and waits for the thread, which closes the stream only after everything
 * buffered has been written. A stored error makes every later write throw.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RingBufferWriter implements Runnable {

    public boolean tryClose() {
        // Called from run with the monitor held, only after the buffer has drained and been
        // flushed.
        if (closed) {
            try {
                out.close();

                if (null == error) {
                    // Setting error after a successful close makes every later write fail.
                    error = new IOException("");
                }
            } catch (IOException e) {
                if (null == error) {
                    error = new IOException(e);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public RingBufferWriter(OutputStream out, int bufferSize) {
        this.writePos = 0;
        this.readPos = 0;
        this.out = out;
        // One slot always stays empty, so writePos == readPos means empty rather than full. For
        // example, bufferSize 4 gives capacity 5 and at most 4 buffered bytes.
        this.capacity = bufferSize + 1;
        this.buffer = new byte[this.capacity];
        this.thread = new Thread(this, "ClientOutputStream");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public void run() {
        int available;
        do {
            synchronized (this) {
                while (true) {

                    if (null != this.error) {
                        return;
                    }

                    if (this.readPos <= this.writePos) {
                        available = this.writePos - this.readPos;
                    } else {
                        // Wrapped case, for example capacity 5, readPos 3, writePos 2: 5 - 3 + 2 =
                        // 4 bytes.
                        available = this.capacity - this.readPos + this.writePos;
                    }

                    if (available > 0) {
                        break;
                    }

                    try {
                        this.out.flush();
                    } catch (IOException e) {
                        this.error = e;
                        return;
                    }

                    if (this.tryClose()) {
                        return;
                    }

                    try {
                        // Interrupts are ignored, and the loop re-checks error, data and closed on
                        // every wake-up.
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            // The stream write runs outside the lock so callers can keep filling free space. Only
            // this thread moves readPos, so the bytes being written are not counted as free by
            // write.
            try {
                if (this.readPos + available <= this.capacity) {
                    this.out.write(this.buffer, this.readPos, available);
                } else {
                    // Data wraps around the end of the buffer
                    int firstPart = this.capacity - this.readPos;
                    this.out.write(this.buffer, this.readPos, firstPart);
                    this.out.write(this.buffer, 0, available - firstPart);
                }
            } catch (IOException e) {
                synchronized (this) {
                    this.error = e;
                    return;
                }
            }

            synchronized (this) {
                // Continuing the example, readPos becomes (4 + 3) % 5 = 2, which catches up with
                // writePos.
                this.readPos = (available + this.readPos) % this.capacity;
            }
        } while (true);

    }

    public void write(byte[] data, int offset, int length) throws IOException {
        if (length >= 0 && offset >= 0 && length + offset <= data.length) {
            synchronized (this) {
                if (null != this.error) {
                    throw new IOException(this.error.toString());
                }

                int free;
                if (this.readPos <= this.writePos) {
                    // Free space excludes the reserved slot. For example, capacity 5 with both
                    // positions at 0 gives 0 + 5 - 0 - 1 = 4.
                    free = this.readPos + this.capacity - this.writePos - 1;
                } else {
                    free = this.readPos - this.writePos - 1;
                }

                if (free < length) {
                    // A write that does not fit is refused whole instead of waiting for the drain
                    // thread.
                    throw new IOException("");
                }

                if (length + this.writePos <= this.capacity) {
                    System.arraycopy(data, offset, this.buffer, this.writePos, length);
                } else {
                    int firstPart = this.capacity - this.writePos;
                    System.arraycopy(data, offset, this.buffer, this.writePos, firstPart);
                    System.arraycopy(data, offset + firstPart, this.buffer, 0, length - firstPart);
                }

                this.writePos = (this.writePos + length) % this.capacity;
                // Wakes the drain thread waiting in run.
                this.notifyAll();
            }
        } else {
            throw new IOException();
        }
    }

    public void shutdown() {
        synchronized (this) {
            this.closed = true;
            this.notifyAll();
        }

        try {
            // Returns once the drain thread has closed the stream or stopped on an error.
            this.thread.join();
        } catch (InterruptedException e) {
        }

    }

    public OutputStream out;
    public byte[] buffer;
    public int capacity;
    public int writePos;
    public int readPos;
    public Thread thread;
    public boolean closed;
    public IOException error;
}
