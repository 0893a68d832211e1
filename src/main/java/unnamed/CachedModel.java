/*
 * Holds the buffer handles and per-model flags for one cached model placed at an absolute tile
 * position. The constructor fixes the position from Client.baseX/baseY plus the local coordinates.
 * update() replaces the handles, triangle count, key and flags together, and prints a warning to
 * stderr when a nonzero handle is overwritten by a different value. The public boolean fields
 * carry no logic here; other code sets and reads them.
 */
package unnamed;

import com.solvonex.client.Client;

import it.unimi.dsi.fastutil.longs.LongList;

//Store VAO/VBO handles for caching Model
public final class CachedModel {
    public float lightScale = 0.0f;
    public int vertexCount = 0;
    public int faceCount = 0;
    public int pointCount = 0;
    public boolean hasAlpha = true;
    public boolean hasColor = false;
    public boolean hasNormals = false;
    public boolean hasUv = false, hasTexture = false;
    public boolean hasSkin = false;
    public boolean visible = true;
    private int vertexCountIndex;
    private boolean translucent;
    private LongList indexList = null;
    /**
     * Set in milliseconds when the object is built; nothing in this class refreshes it.
     */
    public long lastUpdate = System.currentTimeMillis();
    // Cache states the model cache and renderers set
    public boolean evictRequested;
    public boolean released;
    public boolean stale;
    public boolean moved;
    public boolean pending;
    public boolean uploaded;
    public boolean needsTextureLoad;
    public boolean hidden;
    public boolean culled;
    public float phase;

    public int getVertexHandle() {
        return vertexHandle;
    }

    public int getColorHandle() {
        return colorHandle;
    }

    public int getTriangleCount() {
        return triangleCount;
    }

    public long getKey() {
        return key;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    /**
     * A handle value of 0 means unset, and update() only warns about replacing a nonzero handle.
     */
    private int vertexHandle, colorHandle, uvHandle, triangleCount;
    private long key;
    private boolean dynamic;
    public int getUvHandle() {
        return uvHandle;
    }

    /**
     * Replacing a nonzero vertex, color or uv handle with a different one only prints a warning.
     * The old handle is not released here, and triangleCount is not checked.
     */
    public void update(int vertexHandle, int colorHandle, int uvHandle, int triangleCount, long key, boolean dynamic, int vertexCountIndex, boolean translucent, LongList indexList) {
        // check for memory leaks
        if (this.vertexHandle != 0 && vertexHandle != this.vertexHandle) {
            System.err.println("[ModelVBO]: vertexHandle memory leak: " + this.vertexHandle + " --> " + vertexHandle);
        }
        if (this.colorHandle != 0 && colorHandle != this.colorHandle) {
            System.err.println("[ModelVBO]: colorHandle memory leak: " + this.colorHandle + " --> " + colorHandle);
        }
        if (this.uvHandle != 0 && uvHandle != this.uvHandle) {
            System.err.println("[ModelVBO]: uvHandle memory leak: " + this.uvHandle + " --> " + uvHandle);
        }
        // set all data
        this.vertexHandle = vertexHandle;
        this.colorHandle = colorHandle;
        this.uvHandle = uvHandle;
        this.triangleCount = triangleCount;
        this.key = key;
        this.dynamic = dynamic;
        this.vertexCountIndex = vertexCountIndex;
        this.translucent = translucent;
        // A null argument keeps the previous list, so clearIndexList() is the only way to drop it.
        if (indexList != null) {
            this.indexList = indexList;
        }
    }
    public int getVertexCountIndex() {
        return vertexCountIndex;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    public LongList getIndexList() {
        return indexList;
    }

    /**
     * Writes the handles directly, without update()'s checks, so a handle set to 0 here makes the
     * next update() stay silent about it.
     */
    public void setHandles(int vertexHandle, int colorHandle, int uvHandle){
        this.vertexHandle = vertexHandle;
        this.colorHandle = colorHandle;
        this.uvHandle = uvHandle;
    }

    public int getX() {
        return x;
    }

    public void clearIndexList() {
        this.indexList = null;
    }
    /**
     * Both readable directly and through isAnimated(); it is set only by the constructor.
     */
    public boolean isAnimated;

    public boolean isAnimated() {
        return isAnimated;
    }

    private int x = 0;

    private int y = 0;

    public int getY() {
        return y;
    }

    /**
     * Turns local coordinates into absolute ones once: baseX 3200 and localX 12 give x 3212, and
     * later changes to the base do not move it.
     */
    public CachedModel(int localX, int localY, boolean isAnimated) {
        this.x = Client.baseX + localX;
        this.y = Client.baseY + localY;
        this.isAnimated = isAnimated;
    }
}
