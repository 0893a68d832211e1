/*
 * Buffers raw loot frames in a 64-slot queue and feeds them in batches to a ledger, keeping a
 * status text and a revision counter for polling panels. Frames arrive through static methods on
 * the most recently constructed instance. Drain follows the stream named by header frames; a bad
 * frame, full queue or rejected record faults the receiver, which then ignores input until enabled
 * changes value or the session disconnects.
 */
package com.midavik.desktop;

import com.midavik.loot.LootLedger;
import com.midavik.loot.LootWire;

import java.util.concurrent.ArrayBlockingQueue;

/** Thread-safe, bounded bridge from incoming loot frames to the ledger. */
public final class LootReceiver implements AutoCloseable {
    /**
     * Set by the constructor and cleared by close; static callers copy it to a local so a
     * concurrent close cannot null it between check and use.
     */
    private static volatile LootReceiver active;
    private final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(64);
    private final LootLedger ledger = new LootLedger();
    private boolean enabled;
    private boolean closed;
    private boolean paused;
    private String stream;
    private String status = "Enable Loot Tracker, then type ::jaxloot on";
    private long revision;

    public LootReceiver() {
        active = this;
    }

    /**
     * Returns true for any frame carrying the loot marker, even when no receiver exists and the
     * frame is dropped.
     */
    public static boolean consume(String frame, int marker) {
        if (marker != LootWire.COMPONENT) {
            return false;
        }
        LootReceiver receiver = active;
        if (receiver != null) {
            receiver.offer(frame);
        }
        return true;
    }

    public static void session(boolean connected) {
        if (!connected) {
            LootReceiver receiver = active;
            if (receiver != null) {
                receiver.disconnected();
            }
        }
    }

    private synchronized void offer(String frame) {
        if (!enabled || closed || paused) {
            return;
        }
        // A null frame, one over 4096 characters or a full queue faults the receiver.
        if (frame == null || frame.length() > 4096 || !queue.offer(frame)) {
            fault("Loot stream stopped: invalid frame or queue full");
        }
    }

    private void fault(String message) {
        queue.clear();
        ledger.disconnect();
        stream = null;
        paused = true;
        status = message + "; toggle plugin and type ::jaxloot on";
        revision++;
    }

    public synchronized void enabled(boolean value) {
        // Repeating the current value is a no-op, so clearing a fault this way needs an
        // off-then-on toggle.
        if (closed || enabled == value) {
            return;
        }
        enabled = value;
        queue.clear();
        stream = null;
        paused = false;
        ledger.close();
        status = value ? "Type ::jaxloot on in the isolated test world"
                : "Loot Tracker disabled";
        revision++;
    }

    public synchronized void disconnected() {
        queue.clear();
        stream = null;
        paused = false;
        ledger.disconnect();
        status = "Disconnected; type ::jaxloot on after login";
        revision++;
    }

    public synchronized void drain() {
        if (!enabled || closed || paused) {
            return;
        }
        try {
            // At most 16 frames per call; the rest wait for the next drain.
            for (int i = 0; i < 16; i++) {
                String frame = queue.poll();
                if (frame == null) {
                    return;
                }
                String[] fields = LootWire.fields(frame);
                // A three-field "H" frame names the stream; a new name starts a fresh ledger
                // stream, a repeated one is ignored.
                if (fields[1].equals("H") && fields.length == 3) {
                    if (!fields[2].equals(stream)) {
                        stream = fields[2];
                        ledger.start(stream);
                        status = "Connected: confirmed NPC and activity rewards";
                        revision++;
                    }
                    continue;
                }
                // Data frames before any header, or for another stream, are skipped.
                if (stream == null || !stream.equals(fields[2])) {
                    continue;
                }
                if (fields[1].equals("X") && fields.length == 3) {
                    fault("Server reward capture failed");
                    return;
                }
                LootLedger.Result result = ledger.accept(LootWire.decode(fields));
                if (result != LootLedger.Result.ACCEPTED && result != LootLedger.Result.DUPLICATE
                        && result != LootLedger.Result.OTHER_STREAM) {
                    fault("Loot stream stopped: " + result);
                    return;
                }
                // Duplicates and other-stream results also raise the revision, so pollers rebuild
                // after each handled frame.
                revision++;
            }
        } catch (RuntimeException invalidFrame) {
            fault("Malformed loot frame");
        }
    }

    public synchronized LootLedger.View view() {
        return ledger.view();
    }

    public synchronized String status() {
        return status;
    }

    public synchronized long revision() {
        return revision;
    }

    public synchronized int queued() {
        return queue.size();
    }

    @Override
    public synchronized void close() {
        closed = true;
        enabled = false;
        queue.clear();
        stream = null;
        ledger.close();
        status = "Closed";
        revision++;
        if (active == this) {
            active = null;
        }
    }
}
