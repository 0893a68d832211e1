/*
 * Queues texture draw requests and draws a few of them on each timed call. The static block
 * creates the lists only when the queue is enabled, so init must run before enqueue, clearAll or
 * process; reset sets them back to null. enqueue refuses a request whose key is already in
 * seenKeys. process draws pending requests while holding the pendingList lock and removes the ones
 * whose draw succeeds.
 */
package unnamed;

import com.solvonex.client.Client;

import java.util.LinkedList;
import java.util.List;

public final class RequestQueue {
    private static List pendingList;
    private static List removeList;
    private static List seenKeys;
    private static long lastRunTime;

    static {
        if (ClientConfig.queueEnabled) {
            init();
        }
        lastRunTime = 0;
    }

    public static void init() {
        pendingList = new LinkedList();
        removeList = new LinkedList();
        seenKeys = new LinkedList();
    }

    public static void reset() {
        pendingList = null;
        removeList = null;
        seenKeys = null;
    }

    private static int hashKey(TextureRequest request) {
        // The texture id occupies the upper bits and the sprite index the lower 16. For example, texture 3 with
        // sprite 5 gives 196613.
        return (request.getTextureId() << 16) + request.getSpriteIndex();
    }

    public static boolean enqueue(TextureRequest request) {

        int key = hashKey(request);

        // A key stays in seenKeys after its request is drawn, so later requests with the same key
        // are refused until clearAll.
        if (seenKeys.indexOf(key) != -1) {
            return false;
        }

        synchronized (pendingList) {
            pendingList.add(request);
            seenKeys.add(key);
        }

        return true;
    }

    public static void clearAll() {
        synchronized (pendingList) {
            removeList.clear();
            pendingList.clear();
            seenKeys.clear();
        }
    }

    public static void process() {

        // The timestamp is set before the game state check, so a call made outside state 2 still
        // restarts the 100 ms wait.
        if (System.currentTimeMillis() - lastRunTime < 100) {
            return;
        }

        lastRunTime = System.currentTimeMillis();

        if (Client.gameState != 2) {
            return;
        }

        int count = 0;

        int maxCount = 3;

        synchronized (pendingList) {

            for (TextureRequest request : (List<TextureRequest>) pendingList) {

                TextureDef def = TextureDef.get(request.getTextureId());

                if (def == null) {
                    continue;
                }

                request.setFlag(0x80);
                request.clearFlag(0x80);

                // Requests with no texture definition are not counted; counts 0 to 3 pass this
                // check, so at most four draws happen per call.
                if (count++ > maxCount) {
                    break;
                }

                if (ModelCache.drawTexture(request)) {
                    removeList.add(request);
                }
            }

            // Removal waits for this second loop because removing from pendingList inside the
            // for-each above would throw ConcurrentModificationException.
            for (TextureRequest request : (List<TextureRequest>) removeList) {
                pendingList.remove(request);
            }

            removeList.clear();
        }

    }
}
