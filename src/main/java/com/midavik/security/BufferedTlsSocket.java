/*
 * Wraps an SSLSocket so that reads come from a 64 KiB ring buffer filled by a daemon thread
 * reading the TLS stream. Writes, addresses and socket options go straight to the TLS socket. The
 * ring array is also the monitor guarding head, count, closed, eof and failure. The reader thread
 * waits while the ring is full and callers wait while it is empty, and each side calls notifyAll
 * after changing count. close marks the socket closed, wakes both sides and then closes the TLS
 * socket.
 */
package com.midavik.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/** Socket wrapper whose reads come from a ring buffer filled by a background TLS reader thread. */
final class BufferedTlsSocket extends Socket {
    private final SSLSocket tls;
    private final byte[] ring = new byte[65536];
    /**
     * Index of the oldest unread byte; the unread region runs from head for count bytes, wrapping
     * at the array end.
     */
    private int head;
    private int count;
    private boolean closed;
    private boolean eof;
    /**
     * First read error seen by the background thread; it is rethrown to callers only after the
     * buffered bytes have been drained.
     */
    private IOException failure;

    private final InputStream input = new InputStream() {
        @Override
        public int available() throws IOException {
            synchronized (ring) {
                // Buffered bytes are reported before a stored failure is thrown.
                if (failure != null && count == 0) throw failure;
                return count;
            }
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // Masking maps byte 0xFF to 255, so only end of stream yields -1.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (b == null) throw new NullPointerException();
            if (off < 0 || len < 0 || len > b.length - off) {
                throw new IndexOutOfBoundsException();
            }
            if (len == 0) return 0;
            synchronized (ring) {
                // Blocks until data arrives or a terminal state is set; this wait has no timeout
                // of its own.
                while (count == 0 && !eof && !closed && failure == null) {
                    try {
                        ring.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }
                // An empty ring here means the stream has ended: a stored failure is thrown, and
                // otherwise eof or close gives -1.
                if (count == 0) {
                    if (failure != null) throw failure;
                    return -1;
                }
                // Copies only up to the array end, so a wrapped region takes two calls. Example:
                // head 65530, count 20, len 100 copies 6, then head becomes 0 and count 14.
                int copied = Math.min(len, Math.min(count, ring.length - head));
                System.arraycopy(ring, head, b, off, copied);
                head = (head + copied) % ring.length;
                count -= copied;
                // Wakes the background thread if it is waiting for free space.
                ring.notifyAll();
                return copied;
            }
        }

        @Override
        public void close() throws IOException {
            BufferedTlsSocket.this.close();
        }
    };

    BufferedTlsSocket(SSLSocket tls) throws IOException {
        this.tls = tls;
        InputStream source = tls.getInputStream();
        Thread reader = new Thread(() -> {
            byte[] scratch = new byte[8192];
            try {
                while (true) {
                    // The socket timeout set through setSoTimeout applies here. A timeout is an
                    // IOException, so it ends this thread and is stored as a failure.
                    int n = source.read(scratch);
                    if (n < 0) {
                        synchronized (ring) {
                            eof = true;
                            ring.notifyAll();
                        }
                        return;
                    }
                    int copiedTotal = 0;
                    // A chunk may be copied in several pieces as callers free space or as the
                    // write wraps.
                    while (copiedTotal < n) {
                        synchronized (ring) {
                            while (count == ring.length && !closed) ring.wait();
                            // Once closed, unread data is dropped and the thread exits.
                            if (closed) return;
                            // First free slot. Example: head 65000, count 1000 gives tail (66000 %
                            // 65536) = 464.
                            int tail = (head + count) % ring.length;
                            // The copy is bounded by the bytes left in scratch, the free space,
                            // and the contiguous room before the array end.
                            int copied = Math.min(n - copiedTotal,
                                    Math.min(ring.length - count, ring.length - tail));
                            System.arraycopy(scratch, copiedTotal, ring, tail, copied);
                            count += copied;
                            copiedTotal += copied;
                            ring.notifyAll();
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                synchronized (ring) {
                    // Errors caused by closing the socket are not recorded, so later reads return
                    // -1 rather than throwing.
                    if (!closed) failure = e;
                    ring.notifyAll();
                }
            }
        }, "bounded-game-tls-reader");
        // As a daemon thread, the reader does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public InputStream getInputStream() {
        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return tls.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        synchronized (ring) {
            // Repeated calls return early, so the TLS socket is closed once.
            if (closed) return;
            closed = true;
            ring.notifyAll();
        }
        tls.close();
    }

    @Override
    public boolean isClosed() {
        synchronized (ring) {
            return closed;
        }
    }

    @Override
    public boolean isConnected() {
        return tls.isConnected();
    }

    @Override
    public InetAddress getInetAddress() {
        return tls.getInetAddress();
    }

    @Override
    public int getPort() {
        return tls.getPort();
    }

    @Override
    public int getLocalPort() {
        return tls.getLocalPort();
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        tls.setSoTimeout(timeout);
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return tls.getSoTimeout();
    }

    @Override
    public void setReceiveBufferSize(int size) throws SocketException {
        tls.setReceiveBufferSize(size);
    }

    @Override
    public void setSendBufferSize(int size) throws SocketException {
        tls.setSendBufferSize(size);
    }

    @Override
    public void setTcpNoDelay(boolean noDelay) throws SocketException {
        tls.setTcpNoDelay(noDelay);
    }
}
