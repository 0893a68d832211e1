/*
 * Turns terrain floor chunks and scene decoration models into triangle data for the GPU, with
 * texture coordinates mapped into shared texture atlases. Each build writes positions, RGBA
 * colours and atlas UVs into the inherited vertexPositions, colors and uvs buffers. Runs of
 * consecutive faces that share an atlas layer are recorded as packed (layer, face count) pairs in
 * batchBuffer. The data is then uploaded through buffer names from BufferPool and the result is
 * stored in ModelCache under a long key. Decorations are grouped into square regions. Once per
 * pass, organizeDecorations rebuilds stale regions by passing each tile through buildModel with
 * the region key, so faces accumulate across calls and only the last tile uploads. It also draws
 * the results and releases regions that are removable or out of range.
 */
package unnamed;

import com.solvonex.client.Client;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.util.Iterator;

import org.lwjgl.opengl.GL15;

public final class AtlasModelLoader extends ModelBase {
    /**
     * Atlas layer that incoming faces are assigned to. A new run starts when the layer chosen for
     * a face's texture has a different key from this one.
     */
    private RenderLayer currentBatch = null;
    /**
     * Texture id of the previous face. The atlas is only consulted again when the next face's id
     * differs from it or no batch exists yet.
     */
    private int lastTextureId = 0;
    private int textureId = 0;
    /**
     * Faces added to currentBatch since the last run was recorded. It becomes the count half of
     * the next packed entry in batchBuffer and is zeroed whenever a run is closed.
     */
    private int batchFaceCount = 0;
    /**
     * Faces written since the last upload. For a grouped region it spans several buildModel calls.
     * It is zeroed after each upload or failure so the next model does not inherit the count.
     */
    private int totalFaceCount = 0;
    private int pendingTriangles = 0;
    /**
     * Ordered (layer id, face count) runs, packed by PackedKeys.encode, that tell which
     * consecutive faces in the vertex buffer belong to which atlas layer. It is handed to
     * CachedModel.update.
     */
    private LongList batchBuffer = null;
    /**
     * Texture id that adjustOffset gives the largest inset, 0.25, regardless of its flags.
     */
    private static int specialTileId = 225;
    /**
     * Live decoration regions, keyed by the value built in regionKey.
     */
    private Long2ObjectMap regions = new Long2ObjectOpenHashMap<>();
    /**
     * Regions picked for release during one organizeDecorations pass. They are released and
     * removed from regions after the main loop, then this map is emptied.
     */
    private Long2ObjectMap removedRegions = new Long2ObjectOpenHashMap<>();
    /**
     * Snapping size used by regionKey. It is static, so all instances share it, and updateRegion
     * sets it to 8 or 4 before computing each key.
     */
    private static int regionSize = 4;
    /**
     * Per-pass counters that organizeDecorations resets to zero. buildModel checks modelCount
     * against maxModelCount, and updateRegion checks regionCounter against maxRegionCount.
     */
    public int modelCount = 0;
    public int floorCount = 0;
    public int regionCounter = 0;
    /**
     * Starting budgets only. organizeDecorations overwrites all three at the start of each pass
     * according to the render mode and debug mode.
     */
    public int maxModelCount = 84;
    public int maxMapCount = 4;
    public int maxRegionCount = 16;

    /**
     * Pulls a 0..1 texture coordinate toward the centre of its texel range so atlas sampling stays
     * off the neighbouring tiles. Values at or above 0.5 move down and smaller values move up. For
     * example, 1.0 with a non-animated texture becomes 0.95, and 0.0 with a non-positive texture
     * id becomes 0.25.
     */
    private static double adjustOffset(double value, int textureId, boolean forceLargeInset, boolean skip) {
        // addTexturedQuad passes its floor flag here, so floor UVs are never inset.
        if (skip) {
            return value;
        }
        double inset = 0.005d;
        // The branches are checked in order, so a texture with the lowInset flag keeps 0.01 even
        // if it would also match the non-animated rule below.
        if (textureId > 0 && TextureFlags.lowInset[textureId]) {
            inset = 0.01d;
        } else if (textureId > 0 && textureId < Rasterizer.textureCount && !TextureFlags.animated[textureId]) {
            inset = 0.05d;
        } else if (textureId == 91) {
            inset = 0.05d;
        }
        // This override runs after the branches above, so it wins over every smaller inset.
        if (forceLargeInset || textureId == specialTileId || textureId <= 0) {
            inset = 0.25d;
        }
        if (value >= 0.5d) {
            value -= inset;
        } else {
            value += inset;
        }
        return value;
    }

    /**
     * Writes UVs for one triangle, never with the forced large inset. Despite the name, each call
     * adds three UV pairs, so loadFloor calls it twice per tile square.
     */
    private void addQuad(RenderLayer atlas, int textureId, float u1, float v1, float u2, float v2, float u3, float v3, boolean floor) {
        addTexturedQuad(atlas, textureId, u1, v1, u2, v2, u3, v3, floor, false);
    }

    /**
     * Converts three per-vertex texture coordinates, local to one texture, into atlas coordinates
     * and appends them to uvs as six floats. Every call appends exactly six values, even when
     * atlas is null, so the UV buffer stays in step with the three vertices written for the same
     * face.
     */
    private void addTexturedQuad(RenderLayer atlas, int textureId, double u1, double v1, double u2, double v2, double u3, double v3, boolean floor, boolean forceLargeInset) {
        if (atlas != null) {
            double scaleU = 128.0d;
            double scaleV = 128.0d;
            // Local coordinates are divided by half the atlas size before the texture's cell
            // offset is added. For example, with size 16 the halfSize is 8, so an inset u of 0.95
            // becomes 0.11875.
            double halfSize = atlas.size() / 2;
            double keyX = 0.0d;
            double keyY = 0.0d;
            // A key of -1 leaves the cell offset at zero, so the coordinates then index from the
            // atlas origin.
            long atlasKey = atlas.keyFor(textureId);
            if (atlasKey != -1L) {
                // Offset of the texture's cell inside the atlas, taken from the packed key and
                // centred with +0.5. For example, keyX 3 with halfSize 8 gives 3.5 / 8 / 128 =
                // 0.0034179688.
                keyX = (PackedKeys.keyX(atlasKey) + 0.5d) / halfSize / 128.0d;
                keyY = (PackedKeys.keyY(atlasKey) + 0.5d) / halfSize / 128.0d;
            }
            u1 = adjustOffset(u1, textureId, forceLargeInset, floor) / halfSize;
            u2 = adjustOffset(u2, textureId, forceLargeInset, floor) / halfSize;
            u3 = adjustOffset(u3, textureId, forceLargeInset, floor) / halfSize;
            v1 = adjustOffset(v1, textureId, forceLargeInset, floor) / halfSize;
            v2 = adjustOffset(v2, textureId, forceLargeInset, floor) / halfSize;
            v3 = adjustOffset(v3, textureId, forceLargeInset, floor) / halfSize;
            u1 += keyX;
            u2 += keyX;
            u3 += keyX;
            v1 += keyY;
            v2 += keyY;
            v3 += keyY;
            uvs.put((float) u1);
            uvs.put((float) v1);
            uvs.put((float) u2);
            uvs.put((float) v2);
            uvs.put((float) u3);
            uvs.put((float) v3);
            return;
        }
        // Without an atlas the face still gets six zero UVs after the stack trace is printed, so
        // later faces keep their alignment.
        new Throwable("[AtlasModelLoader]: atlas null for " + (floor ? "floor" : "model") + " texture: " + textureId)
                .printStackTrace();
        uvs.put(0.0f);
        uvs.put(0.0f);
        uvs.put(0.0f);
        uvs.put(0.0f);
        uvs.put(0.0f);
        uvs.put(0.0f);
    }

    /**
     * Builds the floor cache key from plane, x and y in 8-bit steps, leaving the low 8 bits zero.
     * For example, plane 0, x 8 and y 16 give 16<<24 + 2048 = 268437504. Keys stay distinct while
     * each part is below 256. The y field does not reach the sign bit for y up to 127.
     */
    private static int packFloorKey(int plane, int x, int y) {
        return (y << 24) + (plane << 16) + (x << 8);
    }

    /**
     * Starts a fresh batch. lastTextureId and textureId are set to -1 and currentBatch is usually
     * null, so the first face written afterwards always goes through the atlas lookup in the
     * batching block.
     */
    private void resetBatch(boolean flag, IntList intList) {
        if (intList != null) {
            this.currentBatch = ModelCache.buildSprite(flag, intList);
        } else {
            this.currentBatch = null;
        }
        this.lastTextureId = -1;
        this.textureId = -1;
        this.batchFaceCount = 0;
        this.pendingTriangles = 0;
    }

    /**
     * Builds or returns the floor model for a square of tiles on one plane, starting at (startX,
     * startY) with the given side. Each tile overlay gives two triangles and each face shape gives
     * one triangle per face. Faces are batched by the primary atlas layer of their texture. The
     * result is uploaded with static usage and registered in ModelCache under packFloorKey. It
     * returns null when terrain.heights is null.
     */
    public CachedModel loadFloor(int plane, TerrainData terrain, int startX, int startY, int size) {
        if (terrain.heights == null) {
            System.err.println("[AtlasModelLoader]: heights null");
            return null;
        }
        prepare();
        // A cached floor is returned before anything is written, so a chunk is only built once
        // until it is removed from the floor map.
        long key = packFloorKey(plane, startX, startY);
        CachedModel model = (CachedModel) ModelCache.getFloorMap().get(key);
        if (model != null) {
            return model;
        }
        Tile[][] tiles = terrain.tiles[plane];
        int endX = startX + size;
        // The scanned area is clamped to 104 tiles on each axis. Height lookups read x+1 and y+1,
        // so the heights arrays must have at least 105 entries per axis.
        if (endX > 104) {
            endX = 104;
        }
        int endY = startY + size;
        if (endY > 104) {
            endY = 104;
        }
        boolean batching = true;
        // The batch is reset with a null list, so currentBatch starts null and the first face
        // allocates its atlas frame.
        resetBatch(true, null);
        this.batchBuffer = new LongArrayList(678);
        boolean hasTexture = false;
        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                boolean scanLayers = true;
                // Layer 0 is the tile itself and layer 1 is the tile held in its underlay field. A
                // null at either step ends the scan for this grid cell.
                for (int k = 0; k < 2 && scanLayers; k++) {
                    Tile tile = tiles[x][y];
                    if (tile == null) {
                        break;
                    }
                    if (k == 1) {
                        tile = tile.underlay;
                    }
                    if (tile == null) {
                        break;
                    }
                    // Alpha is fixed at 255 for every floor vertex, so floor geometry is always
                    // written opaque.
                    int alpha = 255;
                    if (tile.overlay != null) {
                        Overlay overlay = tile.overlay;
                        int colorA = Rasterizer.colors[overlay.cornerA & 65535];
                        int colorB = Rasterizer.colors[overlay.cornerB & 65535];
                        int colorC = Rasterizer.colors[overlay.cornerC & 65535];
                        int colorD = Rasterizer.colors[overlay.cornerD & 65535];
                        // A corner colour index outside 0..65535 skips the rest of this layer,
                        // including its face shape. It does not stop the other layer from being
                        // scanned.
                        if (overlay.cornerA > 65535 || overlay.cornerB > 65535 || overlay.cornerC > 65535 || overlay.cornerD > 65535
                                || overlay.cornerA < 0 || overlay.cornerB < 0 || overlay.cornerC < 0 || overlay.cornerD < 0) {
                            continue;
                        }
                        // World units are 128 per tile, so tile x 5 spans 640 to 768.
                        int minX = x << 7;
                        int minY = y << 7;
                        int tileSize = 128;
                        this.textureId = overlay.textureId;
                        if (this.textureId == -1) {
                            this.textureId = Rasterizer.defaultTexture;
                        }
                        // With floor textures turned off every face uses texture id -1, which
                        // still goes through batching and the UV path with atlas frames for -1.
                        if (!Client.floorTexturesEnabled) {
                            this.textureId = -1;
                        }
                        // When the texture changes, the run for the old layer is closed only if
                        // the new frame has a different key. Textures that share an atlas layer
                        // therefore stay in one run. The first face just adopts the frame without
                        // recording an empty run.
                        if (batching && (this.textureId != this.lastTextureId || this.currentBatch == null)) {
                            if (this.currentBatch == null) {
                                this.currentBatch = ModelCache.primaryAtlas.allocateFrame(true, this.textureId);
                            }
                            RenderLayer layer = ModelCache.primaryAtlas.allocateFrame(true, this.textureId);
                            if (layer.getKey() != this.currentBatch.getKey()) {
                                // The layer id recorded is 0 whenever the incoming texture id is
                                // not positive. Otherwise it is the layer of the batch being
                                // closed.
                                int layerId = this.textureId <= 0 ? 0 : this.currentBatch.layerId();
                                this.batchBuffer.add(PackedKeys.encode(layerId, this.batchFaceCount));
                                this.batchFaceCount = 0;
                                this.currentBatch = layer;
                            }
                            this.lastTextureId = this.textureId;
                        }
                        float left = minX;
                        float right = minX + tileSize;
                        float bottom = minY;
                        float top = minY + tileSize;
                        int heightPlane = plane;
                        if (k == 0 && tile.underlay != null && heightPlane < 3) {
                            heightPlane++;
                        }
                        // The value computed above is replaced by the tile's own heightPlane,
                        // which is what selects the heights layer.
                        heightPlane = tile.heightPlane;
                        float leftTopHeight = terrain.heights[heightPlane][x][y + 1];
                        float leftBottomHeight = terrain.heights[heightPlane][x][y];
                        float rightTopHeight = terrain.heights[heightPlane][x + 1][y + 1];
                        float rightBottomHeight = terrain.heights[heightPlane][x + 1][y];
                        // Every overlay square adds two triangles to both the run count and the
                        // upload total.
                        this.batchFaceCount += 2;
                        this.totalFaceCount += 2;
                        int redA = (colorA >> 16) & 255;
                        int greenA = (colorA >> 8) & 255;
                        int blueA = (colorA >> 0) & 255;
                        int alphaA = alpha;
                        int redB = (colorB >> 16) & 255;
                        int greenB = (colorB >> 8) & 255;
                        int blueB = (colorB >> 0) & 255;
                        int alphaB = alpha;
                        int redC = (colorC >> 16) & 255;
                        int greenC = (colorC >> 8) & 255;
                        int blueC = (colorC >> 0) & 255;
                        int alphaC = alpha;
                        int redD = (colorD >> 16) & 255;
                        int greenD = (colorD >> 8) & 255;
                        int blueD = (colorD >> 0) & 255;
                        int alphaD = alpha;
                        // The square is split along the right-top to left-bottom diagonal into
                        // (RT, LT, LB) and (RT, LB, RB). The colour order below follows the same
                        // vertices: corner C at right-top, A at left-top, B at left-bottom and D
                        // at right-bottom.
                        vertexPositions.put(right);
                        vertexPositions.put(rightTopHeight);
                        vertexPositions.put(top);
                        vertexPositions.put(left);
                        vertexPositions.put(leftTopHeight);
                        vertexPositions.put(top);
                        vertexPositions.put(left);
                        vertexPositions.put(leftBottomHeight);
                        vertexPositions.put(bottom);
                        vertexPositions.put(right);
                        vertexPositions.put(rightTopHeight);
                        vertexPositions.put(top);
                        vertexPositions.put(left);
                        vertexPositions.put(leftBottomHeight);
                        vertexPositions.put(bottom);
                        vertexPositions.put(right);
                        vertexPositions.put(rightBottomHeight);
                        vertexPositions.put(bottom);
                        colors.put((byte) redC);
                        colors.put((byte) greenC);
                        colors.put((byte) blueC);
                        colors.put((byte) alphaC);
                        colors.put((byte) redA);
                        colors.put((byte) greenA);
                        colors.put((byte) blueA);
                        colors.put((byte) alphaA);
                        colors.put((byte) redB);
                        colors.put((byte) greenB);
                        colors.put((byte) blueB);
                        colors.put((byte) alphaB);
                        colors.put((byte) redC);
                        colors.put((byte) greenC);
                        colors.put((byte) blueC);
                        colors.put((byte) alphaC);
                        colors.put((byte) redB);
                        colors.put((byte) greenB);
                        colors.put((byte) blueB);
                        colors.put((byte) alphaB);
                        colors.put((byte) redD);
                        colors.put((byte) greenD);
                        colors.put((byte) blueD);
                        colors.put((byte) alphaD);
                        // UVs match the vertex order above, with u 1 on the right and v 1 at the
                        // bottom edge. Floor UVs skip the inset because floor is true.
                        addQuad(this.currentBatch, this.textureId, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, true);
                        addQuad(this.currentBatch, this.textureId, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, true);
                        hasTexture = true;
                    }
                    if (tile.faces != null) {
                        FaceData shape = tile.faces;
                        for (int face = 0; face < shape.triA.length; face++) {
                            // Faces with any colour index outside 0..65535 are skipped entirely:
                            // no vertices, colours or UVs are written, so the buffers stay
                            // aligned.
                            if (shape.colorA[face] <= 65535 && shape.colorB[face] <= 65535 && shape.colorC[face] <= 65535
                                    && shape.colorA[face] >= 0 && shape.colorB[face] >= 0 && shape.colorC[face] >= 0) {
                                int colorA = Rasterizer.colors[shape.colorA[face] & 65535];
                                int colorB = Rasterizer.colors[shape.colorB[face] & 65535];
                                int colorC = Rasterizer.colors[shape.colorC[face] & 65535];
                                // A shape without faceIds uses the default texture for every face,
                                // unless floor textures are turned off.
                                this.textureId = shape.faceIds == null ? -1 : shape.faceIds[face];
                                if (this.textureId == -1) {
                                    this.textureId = Rasterizer.defaultTexture;
                                }
                                if (!Client.floorTexturesEnabled) {
                                    this.textureId = -1;
                                }
                                if (batching && (this.textureId != this.lastTextureId || this.currentBatch == null)) {
                                    if (this.currentBatch == null) {
                                        this.currentBatch = ModelCache.primaryAtlas.allocateFrame(true, this.textureId);
                                    }
                                    RenderLayer layer = ModelCache.primaryAtlas.allocateFrame(true, this.textureId);
                                    if (layer.getKey() != this.currentBatch.getKey()) {
                                        int layerId = this.textureId <= 0 ? 0 : this.currentBatch.layerId();
                                        this.batchBuffer.add(PackedKeys.encode(layerId, this.batchFaceCount));
                                        this.batchFaceCount = 0;
                                        this.currentBatch = layer;
                                    }
                                    this.lastTextureId = this.textureId;
                                }
                                int vertA = shape.triA[face];
                                int vertB = shape.triB[face];
                                int vertC = shape.triC[face];
                                float x1 = shape.vertX[vertA];
                                float y1 = shape.vertY[vertA];
                                float z1 = shape.vertZ[vertA];
                                float x2 = shape.vertX[vertB];
                                float y2 = shape.vertY[vertB];
                                float z2 = shape.vertZ[vertB];
                                float y3 = shape.vertY[vertC];
                                float x3 = shape.vertX[vertC];
                                float z3 = shape.vertZ[vertC];
                                this.batchFaceCount++;
                                this.totalFaceCount++;
                                int redA = (colorA >> 16) & 255;
                                int greenA = (colorA >> 8) & 255;
                                int blueA = (colorA >> 0) & 255;
                                int alphaA = alpha;
                                int redB = (colorB >> 16) & 255;
                                int greenB = (colorB >> 8) & 255;
                                int blueB = (colorB >> 0) & 255;
                                int alphaB = alpha;
                                int redC = (colorC >> 16) & 255;
                                int greenC = (colorC >> 8) & 255;
                                int blueC = (colorC >> 0) & 255;
                                int alphaC = alpha;
                                vertexPositions.put(x1);
                                vertexPositions.put(y1);
                                vertexPositions.put(z1);
                                vertexPositions.put(x2);
                                vertexPositions.put(y2);
                                vertexPositions.put(z2);
                                vertexPositions.put(x3);
                                vertexPositions.put(y3);
                                vertexPositions.put(z3);
                                colors.put((byte) redA);
                                colors.put((byte) greenA);
                                colors.put((byte) blueA);
                                colors.put((byte) alphaA);
                                colors.put((byte) redB);
                                colors.put((byte) greenB);
                                colors.put((byte) blueB);
                                colors.put((byte) alphaB);
                                colors.put((byte) redC);
                                colors.put((byte) greenC);
                                colors.put((byte) blueC);
                                colors.put((byte) alphaC);
                                // Project the face vertices onto the tile's corner edges 0->1 and 0->3 to get texture coordinates
                                float baseX = shape.vertX[0];
                                float baseY = 0.0f;
                                float baseZ = shape.vertZ[0];
                                float edge1X = shape.vertX[1] - baseX;
                                float edge1Y = 0.0f;
                                float edge1Z = shape.vertZ[1] - baseZ;
                                float edge2X = shape.vertX[3] - baseX;
                                float edge2Y = 0.0f;
                                float edge2Z = shape.vertZ[3] - baseZ;
                                float p1X = shape.vertX[vertA] - baseX;
                                float p1Y = 0.0f;
                                float p1Z = shape.vertZ[vertA] - baseZ;
                                float p2X = shape.vertX[vertB] - baseX;
                                float p2Y = 0.0f;
                                float p2Z = shape.vertZ[vertB] - baseZ;
                                float p3X = shape.vertX[vertC] - baseX;
                                float p3Y = 0.0f;
                                float p3Z = shape.vertZ[vertC] - baseZ;
                                // With Y zeroed, the normal reduces to its Y component, e1z*e2x -
                                // e1x*e2z.
                                float normalX = 0.0f * edge2Z - edge1Z * 0.0f;
                                float normalY = edge1Z * edge2X - edge1X * edge2Z;
                                float normalZ = edge1X * 0.0f - 0.0f * edge2X;
                                // Dotting with this axis and dividing by its dot with edge 1
                                // solves p = u*e1 + v*e2 for u. For example, corners (0,0),
                                // (128,0) and (0,128) with a point at (64,32) give u = 0.5.
                                float axisX = 0.0f * normalZ - edge2Z * normalY;
                                float axisY = edge2Z * normalX - edge2X * normalZ;
                                float axisZ = edge2X * normalY - 0.0f * normalX;
                                float inverse = 1.0f / (axisX * edge1X + axisY * 0.0f + axisZ * edge1Z);
                                float u1 = (axisX * p1X + axisY * 0.0f + axisZ * p1Z) * inverse;
                                float u2 = (axisX * p2X + axisY * 0.0f + axisZ * p2Z) * inverse;
                                float u3 = (axisX * p3X + axisY * 0.0f + axisZ * p3Z) * inverse;
                                // Same solve for the v component along edge 2. For the point in
                                // the example above this gives v = 0.25.
                                axisX = 0.0f * normalZ - edge1Z * normalY;
                                axisY = edge1Z * normalX - edge1X * normalZ;
                                axisZ = edge1X * normalY - 0.0f * normalX;
                                inverse = 1.0f / (axisX * edge2X + axisY * 0.0f + axisZ * edge2Z);
                                float v1 = (axisX * p1X + axisY * 0.0f + axisZ * p1Z) * inverse;
                                float v2 = (axisX * p2X + axisY * 0.0f + axisZ * p2Z) * inverse;
                                float v3 = (axisX * p3X + axisY * 0.0f + axisZ * p3Z) * inverse;
                                // Coordinates are clamped to 0..1 so points outside the corner
                                // parallelogram sample the texture edge rather than a neighbouring
                                // atlas cell.
                                if (u1 < 0.0f) {
                                    u1 = 0.0f;
                                }
                                if (u1 > 1.0f) {
                                    u1 = 1.0f;
                                }
                                if (u2 < 0.0f) {
                                    u2 = 0.0f;
                                }
                                if (u2 > 1.0f) {
                                    u2 = 1.0f;
                                }
                                if (u3 < 0.0f) {
                                    u3 = 0.0f;
                                }
                                if (u3 > 1.0f) {
                                    u3 = 1.0f;
                                }
                                if (v1 < 0.0f) {
                                    v1 = 0.0f;
                                }
                                if (v1 > 1.0f) {
                                    v1 = 1.0f;
                                }
                                if (v2 < 0.0f) {
                                    v2 = 0.0f;
                                }
                                if (v2 > 1.0f) {
                                    v2 = 1.0f;
                                }
                                if (v3 < 0.0f) {
                                    v3 = 0.0f;
                                }
                                if (v3 > 1.0f) {
                                    v3 = 1.0f;
                                }
                                // v is flipped before writing, so the example point's v of 0.25 is
                                // stored as 0.75.
                                addQuad(this.currentBatch, this.textureId, u1, 1.0f - v1, u2, 1.0f - v2, u3, 1.0f - v3, true);
                                hasTexture = true;
                            }
                        }
                    }
                }
            }
        }
        // All three buffers are flipped once after every face is written and before bindBuffers
        // uploads them.
        vertexPositions.flip();
        colors.flip();
        uvs.flip();
        int usage = GL15.GL_STATIC_DRAW;
        int vertexBufferId = 0;
        int colorBufferId = 0;
        int uvBufferId = 0;
        // Two buffer names are requested for positions and colours. A third is requested for UVs
        // only if some face wrote texture coordinates.
        if (model == null) {
            int bufferCount = 2;
            if (hasTexture) {
                bufferCount = 3;
            }
            int[] bufferIds = BufferPool.allocate(bufferCount);
            vertexBufferId = bufferIds[0];
            colorBufferId = bufferIds[1];
            if (hasTexture) {
                uvBufferId = bufferIds[2];
            }
        } else {
            vertexBufferId = model.getVertexHandle();
            colorBufferId = model.getColorHandle();
            uvBufferId = model.getUvHandle();
        }
        bindBuffers(vertexBufferId, colorBufferId, uvBufferId, hasTexture, usage);
        // Closes the last run, which the loop never records because a run is only closed when a
        // later face changes layer.
        if (batching) {
            int layerId = this.textureId <= 0 ? 0 : this.currentBatch.layerId();
            this.batchBuffer.add(PackedKeys.encode(layerId, this.batchFaceCount));
            this.batchFaceCount = 0;
        }
        if (!Client.glErrorChecksDisabled) {
            // The key and buffer names are included so a logged GL error can be traced to this
            // chunk.
            GlDebug.instance().logError("error in loadAtlasFloor(" + key + ", " + vertexBufferId + ", " + colorBufferId + ")");
        }
        if (model == null) {
            model = new CachedModel(startX, startY, true);
            model.pending = false;
            ModelCache.registerFloor(key, model);
        }
        // Passes the accumulated face total and run list to the model. totalFaceCount is then
        // zeroed so the next build starts from nothing.
        model.update(vertexBufferId, colorBufferId, uvBufferId, this.totalFaceCount, key, false, -1, false, this.batchBuffer);
        this.totalFaceCount = 0;
        return model;
    }

    /**
     * Releases every region and empties both maps. Entries are only released here and not removed
     * one by one, so the iteration never changes the map it walks.
     */
    public void clearAll() {
        Iterator iterator = this.regions.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry entry = (Long2ObjectMap.Entry) iterator.next();
            releaseRegion(entry.getLongKey(), (DecorationRegion) entry.getValue());
        }
        this.regions.clear();
        this.removedRegions.clear();
    }

    /**
     * Marks the region key and each of its tile keys through ModelCache.markInteractive, releases
     * each tile, then disposes the region itself.
     */
    private void releaseRegion(long key, DecorationRegion region) {
        ModelCache.markInteractive(key);
        Iterator iterator = region.getTiles().iterator();
        while (iterator.hasNext()) {
            SceneDecoration tile = (SceneDecoration) iterator.next();
            ModelCache.markInteractive(tile.key());
            tile.release();
        }
        region.dispose();
    }

    /**
     * Runs one pass over all decoration regions. It resets the per-pass budgets, then either
     * builds or keeps each region's combined model and draws it. Regions that are not ready, are
     * empty, are removable or, in render mode 2, are out of view or too far away are collected for
     * release. Removals are applied after the loop.
     */
    public void organizeDecorations() {
        this.modelCount = 0;
        this.floorCount = 0;
        this.regionCounter = 0;
        // Any render mode other than 2 halves the model and map budgets, giving 21 and 10 instead
        // of 42 and 20.
        boolean lowMode = Client.renderMode != 2;
        this.maxModelCount = lowMode ? 21 : 42;
        this.maxMapCount = lowMode ? 10 : 20;
        this.maxRegionCount = GlDebug.defaultMode ? 3 : 6;
        long now = System.currentTimeMillis();
        int newlyBuilt = 0;
        int maxBuilds = 5000;
        Iterator iterator = this.regions.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry entry = (Long2ObjectMap.Entry) iterator.next();
            long key = entry.getLongKey();
            DecorationRegion region = (DecorationRegion) entry.getValue();
            boolean keep = true;
            CachedModel model = (CachedModel) ModelCache.getModelMap().get(key);
            int tileCount = region.getTiles().size();
            if (Client.extraDecorationPass && !region.isReady()) {
                // The distance is measured from the region's base tile plus one plus its offset in
                // whole tiles. For example, offset 256 adds 2 tiles.
                int distance = Client.tileDistance(region.getBaseX() + 1 + region.getOffsetX() / 128, region.getBaseY() + 1 + region.getOffsetY() / 128);
                if (model != null && distance <= 20) {
                    SceneRenderer.drawModel(key, region.getOffsetX(), region.getOffsetY(), 0, 0, 0, 0, model, 0.0f, 0.0f, 0.0f);
                }
            }
            // A region that is not ready or has no tiles is not built this pass. It may still be
            // kept in the map, depending on the checks below.
            if (!region.isReady() || region.getTiles().size() <= 0) {
                keep = false;
            }
            if (model != null && region.getTiles().size() != region.getBuiltTileCount()) {
                region.refresh(now);
            }
            if (region.isRemovable()) {
                keep = false;
            }
            if (!keep) {
                if (region.isRemovable()) {
                    this.removedRegions.put(key, region);
                }
                // Outside render mode 2, only regions reported as removable are released. Other
                // unbuilt regions are simply skipped.
                if (Client.renderMode != 2) {
                    continue;
                }
                if (!Client.isWithinView(region.getGridX(), region.getGridY())) {
                    this.removedRegions.put(key, region);
                }
                int viewDistance = Client.gridDistance(region.getGridX(), region.getGridY());
                // Regions farther than half the view size plus 8 grid units are released. For
                // example, a view size of 104 gives a limit of 60.
                int maxDistance = TerrainData.viewSize / 2 + 8;
                if (viewDistance > maxDistance) {
                    this.removedRegions.put(key, region);
                }
                continue;
            }
            prepare();
            // Starts a fresh batch for the region. Each tile's buildModel call then passes the
            // region key as groupKey, so it does not reset the batch again and its faces append to
            // the same buffers.
            resetBatch(false, null);
            this.totalFaceCount = 0;
            int prevFaces = 0;
            boolean lastTile = false;
            int processed = 0;
            // The previous use time is read before touch(now) records this visit. The 2000 ms gap
            // is therefore measured against the earlier value.
            long lastUsed = region.lastUsedTime();
            region.touch(now);
            boolean needsUpdate = now - lastUsed > 2000L && (model == null || region.needsRebuild());
            if (needsUpdate) {
                // At most maxBuilds regions are rebuilt per pass. Regions over the limit are
                // skipped without being drawn.
                if (newlyBuilt++ >= maxBuilds) {
                    continue;
                }
                // One run list is shared by all tiles of the region, because buildModel only
                // allocates a new list for ungrouped calls.
                this.batchBuffer = new LongArrayList(678);
                Iterator tileIterator = region.getTiles().iterator();
                while (tileIterator.hasNext()) {
                    SceneDecoration tile = (SceneDecoration) tileIterator.next();
                    if (tile == null) {
                        continue;
                    }
                    ModelDefData modelData = tile.modelDef();
                    if (modelData == null) {
                        continue;
                    }
                    try {
                        // finish becomes true only for the tile whose count reaches the region's
                        // tile count. Only that call flips and uploads the buffers.
                        if (++processed == tileCount) {
                            lastTile = true;
                        }
                        int releaseMode = 0;
                        if (releaseMode != 0) {
                            releaseMode &= 3;
                            if (releaseMode == 1) {
                                tile.modelDef().releaseVertices();
                            } else if (releaseMode == 2) {
                                tile.modelDef().releaseColors();
                            } else if (releaseMode == 3) {
                                tile.modelDef().releaseFlags();
                            }
                        }
                        if (this.totalFaceCount != 0) {
                            prevFaces = this.totalFaceCount;
                        }
                        // The returned model replaces the one looked up at the top of the loop, so
                        // the draw below uses the freshly built result.
                        model = buildModel(tile, false, key, lastTile, false);
                        // When error checks are disabled, or logError returns false, the loop
                        // moves on to the next tile. The region release and break below only run
                        // when logError returns true.
                        if (Client.glErrorChecksDisabled || !GlDebug.instance()
                                .logError("error in organizeMapDecorations(" + key + ", " + region.getTiles().size() + ")")) {
                            continue;
                        }
                        releaseRegion(key, region);
                        if (model != null) {
                            model.uploaded = true;
                        }
                    } catch (Exception e) {
                        System.err.println("triangles[" + region + "]: " + prevFaces);
                        System.err.println("update[" + region + "]: " + region.getTiles().size() + ": "
                                + region.getTiles().toString().replaceAll("]], D", "]]\nD"));
                        // If a tile throws, the region's tile list is emptied. The region then
                        // counts as empty on its next pass and stops being built.
                        region.getTiles().clear();
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
                region.markBuilt(now);
            }
            region.clearDirty();
            if (model != null) {
                // Every kept region with a model is flagged as moved and drawn each pass, whether
                // or not it was rebuilt.
                model.moved = true;
                SceneRenderer.drawModelAt(key, region.getOffsetX(), region.getOffsetY(), 0.0f, 0, 0, 0, model, 0.0f, 0.0f, 0.0f);
                if (Client.extraDecorationPass) {
                    SceneRenderer.drawModel(key, region.getOffsetX(), region.getOffsetY(), 0, 0, 0, 0, model, 0.0f, 0.0f, 0.0f);
                }
            }
        }
        // Collected regions are released and removed only here, so the regions map is not changed
        // while the main loop iterates it.
        Iterator removedIterator = this.removedRegions.long2ObjectEntrySet().iterator();
        while (removedIterator.hasNext()) {
            Long2ObjectMap.Entry entry = (Long2ObjectMap.Entry) removedIterator.next();
            long key = entry.getLongKey();
            releaseRegion(key, (DecorationRegion) entry.getValue());
            this.regions.remove(key);
        }
        this.removedRegions.clear();
        prepare();
    }

    /**
     * Moves every region by the opposite of the given delta. A zero delta returns at once.
     */
    public void shiftRegions(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        Iterator iterator = this.regions.values().iterator();
        while (iterator.hasNext()) {
            DecorationRegion region = (DecorationRegion) iterator.next();
            region.shift(-dx, -dy);
        }
    }

    // Packs region size, level and the region-aligned local coordinates into one key
    private static long regionKey(SceneDecoration tile) {
        int baseX = Client.mapBaseXOverride != 0 ? Client.mapBaseXOverride : Client.mapBaseX;
        int baseY = Client.mapBaseYOverride != 0 ? Client.mapBaseYOverride : Client.mapBaseY;
        // Dividing and multiplying by regionSize snaps the position to a multiple of it, rounding
        // toward zero. For example, with size 4 a position of 13 becomes 12. The regionSize field
        // sits at bit 54, so region keys are never 0, which buildModel relies on to treat them as
        // grouped.
        int rx = (Client.regionBaseX + (tile.x() + 1) - baseX) / regionSize * regionSize;
        int ry = (Client.regionBaseY + (tile.y() + 1) - baseY) / regionSize * regionSize;
        int level = tile.level();
        return ((long) regionSize << 54) + ((long) (level & 0xff) << 40) + ((long) (rx & 0xffff) << 20) + ((long) (ry & 0xffff) << 1);
    }

    /**
     * Files a decoration tile into its region, setting the static regionSize first because
     * regionKey reads it.
     */
    private void updateRegion(SceneDecoration tile) {
        regionSize = GlDebug.defaultMode ? 8 : 4;
        long key = regionKey(tile);
        DecorationRegion region = (DecorationRegion) this.regions.get(key);
        boolean lowMode = Client.renderMode != 2;
        // In any mode other than 2, no region is created and a tile is only taken by an existing
        // region that accepts it. Otherwise only that region's terrain is refreshed.
        if (lowMode && (region == null || !region.accepts(tile))) {
            if (region != null) {
                region.setTerrain(tile.getTerrain());
            }
            return;
        }
        if (region == null) {
            // At most maxRegionCount new regions are created per pass. The counter also increases
            // on refused attempts.
            if (this.regionCounter++ >= this.maxRegionCount) {
                return;
            }
            region = new DecorationRegion(key, tile.x() + 1, tile.y() + 1, tile.level(), regionSize);
            this.regions.put(key, region);
        }
        region.setTerrain(tile.getTerrain());
        region.addTile(tile);
    }

    /**
     * Builds or fetches a standalone model for one decoration. It uses the cache, no group key and
     * finishes in the same call.
     */
    public CachedModel loadModel(SceneDecoration decoration, boolean useSharedVertices) {
        return buildModel(decoration, true, 0L, true, useSharedVertices);
    }

    /**
     * Writes one decoration's faces into the shared buffers and, when finish is true, uploads them
     * and stores a CachedModel. A zero groupKey means a standalone build keyed by the decoration
     * itself. A non-zero groupKey appends to the batch of an ongoing region build without
     * resetting it. A cached static model is returned unchanged unless its face count or animation
     * phase changed. It returns null when there is no model, no faces, the model budget is spent,
     * or an upload error is reported.
     */
    public CachedModel buildModel(SceneDecoration decoration, boolean useCache, long groupKey, boolean finish, boolean useSharedVertices) {
        if (decoration == null) {
            return null;
        }
        ModelDefData model = decoration.modelDef();
        if (model != null && model.faceCount >= 1) {
            boolean grouped = groupKey != 0L;
            boolean dynamic = decoration.isDynamic();
            long key = groupKey == 0L ? decoration.key() : groupKey;
            CachedModel atlasModel = null;
            int animationTriangles = 0;
            int animationTextureId = 0;
            if (useCache) {
                prepare();
                Long2ObjectMap modelMap = ModelCache.getModelMap();
                CachedModel cached = (CachedModel) modelMap.get(key);
                if (cached != null) {
                    atlasModel = cached;
                }
            }
            boolean firstBatch = atlasModel == null;
            boolean hasModelTexture = false;
            boolean animationUpdated = false;
            // A cached model whose face count no longer matches is rebuilt in place into its
            // existing buffers.
            if (atlasModel != null && atlasModel.faceCount != model.faceCount && useCache) {
                firstBatch = true;
            }
            if (Client.animateTextures && atlasModel != null && atlasModel.isAnimated && !firstBatch) {
                dynamic = true;
                // The phase is the loop cycle's position within animSpeed, in 0..1. For example,
                // cycle 1050 with speed 400 gives 250/400 = 0.625. Only a change in phase causes a
                // rebuild, and animated models are always treated as dynamic.
                float phase = (float) (Client.loopCycle % model.animSpeed) / model.animSpeed;
                if (phase != atlasModel.phase) {
                    firstBatch = true;
                    animationUpdated = true;
                    atlasModel.phase = phase;
                }
            }
            if (atlasModel != null && !dynamic && finish && !firstBatch) {
                return atlasModel;
            }
            // Only the final call of a region build, with finish true, dynamic false and useCache
            // false, counts against maxModelCount. The counter increases even when the build is
            // refused.
            if (finish && !dynamic && !useCache && this.modelCount++ >= this.maxModelCount) {
                return null;
            }
            boolean firstSort = true;
            if (!grouped) {
                resetBatch(false, null);
            }
            // A cached model lends its run list. It is cleared when the model is rebuilt.
            // Otherwise firstSort is turned off, so no runs are recorded and update receives null
            // instead of the list.
            if (atlasModel != null) {
                this.batchBuffer = atlasModel.getIndexList();
                if (firstBatch) {
                    this.batchBuffer.clear();
                } else {
                    firstSort = false;
                }
            } else if (!grouped) {
                this.batchBuffer = new LongArrayList(678);
            }
            // Region builds look up the region's existing model for buffer reuse and always write
            // UVs.
            if (!useCache) {
                atlasModel = (CachedModel) ModelCache.getModelMap().get(key);
                firstBatch = true;
            }
            boolean firstSort2 = true;
            boolean hasAlpha = false;
            // The total includes every face of this decoration, so grouped calls add up to the
            // full region count uploaded on the last tile.
            this.totalFaceCount += model.faceCount;
            for (int face = 0; face < model.faceCount; face++) {
                int colorA = 0;
                int colorB = 0;
                int colorC = 0;
                // Alpha is 255 minus the face transparency, falling back to 255 when there is no
                // entry. For example, transparency 128 gives 127. Any face below 255 marks the
                // whole model as having alpha.
                int alpha = model.faceTransparency != null && face < model.faceTransparency.length ? 255 - model.faceTransparency[face] : 255;
                if (alpha > 255) {
                    alpha = 255;
                }
                if (alpha < 255) {
                    hasAlpha = true;
                }
                int vertA = model.vertA[face];
                int vertB = model.vertB[face];
                int vertC = model.vertC[face];
                float x1;
                float y1;
                float z1;
                float x2;
                float y2;
                float z2;
                float x3;
                float y3;
                float z3;
                if (useSharedVertices) {
                    x1 = ModelDefData.sharedX[vertA];
                    y1 = ModelDefData.sharedY[vertA];
                    z1 = ModelDefData.sharedZ[vertA];
                    x2 = ModelDefData.sharedX[vertB];
                    y2 = ModelDefData.sharedY[vertB];
                    z2 = ModelDefData.sharedZ[vertB];
                    x3 = ModelDefData.sharedX[vertC];
                    y3 = ModelDefData.sharedY[vertC];
                    z3 = ModelDefData.sharedZ[vertC];
                } else {
                    x1 = model.getX(vertA);
                    y1 = model.getY(vertA);
                    z1 = model.getZ(vertA);
                    x2 = model.getX(vertB);
                    y2 = model.getY(vertB);
                    z2 = model.getZ(vertB);
                    x3 = model.getX(vertC);
                    y3 = model.getY(vertC);
                    z3 = model.getZ(vertC);
                }
                // The decoration's 3D offset is added first, then its X/Z offsets are subtracted.
                if (decoration.getOffset() != null) {
                    x1 += decoration.getOffset().x();
                    x2 += decoration.getOffset().x();
                    x3 += decoration.getOffset().x();
                    y1 += decoration.getOffset().y();
                    y2 += decoration.getOffset().y();
                    y3 += decoration.getOffset().y();
                    z1 += decoration.getOffset().z();
                    z2 += decoration.getOffset().z();
                    z3 += decoration.getOffset().z();
                }
                int offsetX = decoration.offsetX();
                int offsetZ = decoration.offsetZ();
                if (offsetX != 0 || offsetZ != 0) {
                    x1 -= offsetX;
                    x2 -= offsetX;
                    x3 -= offsetX;
                    z1 -= offsetZ;
                    z2 -= offsetZ;
                    z3 -= offsetZ;
                }
                int faceType = 0;
                // With per-vertex colours, a B or C value of 1 or less falls back to the A colour.
                // Otherwise all three vertices share the flat face colour.
                if (model.colorA != null) {
                    colorA = Rasterizer.colors[model.colorA[face]];
                    colorB = Rasterizer.colors[model.colorB[face]];
                    colorC = Rasterizer.colors[model.colorC[face]];
                    faceType = model.colorA[face];
                    if (colorB <= 1) {
                        colorB = colorA;
                    }
                    if (colorC <= 1) {
                        colorC = colorA;
                    }
                } else {
                    int color = Rasterizer.colors[model.faceColor[face]];
                    colorC = color;
                    colorB = color;
                    colorA = color;
                    faceType = model.faceColor[face];
                }
                if (model.faceType != null) {
                    int faceFlag = model.faceType[face];
                    float lift = 0.0f;
                    // Only faces with flag 0 move, by 0.05 each: y up, x down and z up. All other
                    // flags leave the vertices unchanged.
                    if (faceFlag == 0) {
                        lift = -0.05f;
                    }
                    y1 -= lift;
                    y2 -= lift;
                    y3 -= lift;
                    x1 += lift;
                    x2 += lift;
                    x3 += lift;
                    z1 -= lift;
                    z2 -= lift;
                    z3 -= lift;
                }
                boolean invertedTexture = false;
                this.textureId = model.getTextureId(face);
                // Ids below -1 mark an inverted texture and are made positive, so -12 becomes
                // texture 12. An id of -1 stays untextured.
                if (this.textureId < -1) {
                    invertedTexture = true;
                    this.textureId *= -1;
                }
                // These two ids are written as untextured (-1).
                if (this.textureId == 970) {
                    this.textureId = -1;
                } else if (this.textureId == 65) {
                    this.textureId = -1;
                }
                // Batching is the same as in loadFloor but uses the secondary atlas. The recorded
                // layer id is always the closing batch's layer and is never replaced by 0.
                if (firstSort && (this.textureId != this.lastTextureId || this.currentBatch == null)) {
                    if (this.currentBatch == null) {
                        this.currentBatch = ModelCache.secondaryAtlas.allocateFrame(false, this.textureId);
                    }
                    RenderLayer layer = ModelCache.secondaryAtlas.allocateFrame(false, this.textureId);
                    if (layer.getKey() != this.currentBatch.getKey()) {
                        int layerId = this.currentBatch.layerId();
                        this.batchBuffer.add(PackedKeys.encode(layerId, this.batchFaceCount));
                        this.batchFaceCount = 0;
                        this.currentBatch = layer;
                    }
                    this.lastTextureId = this.textureId;
                }
                this.batchFaceCount++;
                // Inverted textured faces get one grey for all three vertices, chosen by
                // brightness. For example, 0.85 selects 12303291, which is 0xBBBBBB. Anything
                // below 0.7 stays white, 0xFFFFFF.
                if (invertedTexture && this.textureId != -1) {
                    double brightness = Rasterizer.brightness();
                    int colorValue = 16777215;
                    if (brightness >= 0.9d) {
                        colorValue = 10066329;
                    } else if (brightness >= 0.8d) {
                        colorValue = 12303291;
                    } else if (brightness >= 0.7d) {
                        colorValue = 14540253;
                    } else if (brightness >= 0.6d) {
                        colorValue = 16777215;
                    }
                    colorC = colorValue;
                    colorB = colorValue;
                    colorA = colorValue;
                }
                if (model.faceType != null) {
                    int faceFlag = model.faceType[face];
                    int edgeFlag = 0;
                    if (faceFlag == 0) {
                        edgeFlag = -1;
                    }
                }
                int r1 = (colorA >> 16) & 255;
                int g1 = (colorA >> 8) & 255;
                int b1 = (colorA >> 0) & 255;
                int alpha1 = alpha;
                int r2 = (colorB >> 16) & 255;
                int g2 = (colorB >> 8) & 255;
                int b2 = (colorB >> 0) & 255;
                int alpha2 = alpha;
                int r3 = (colorC >> 16) & 255;
                int g3 = (colorC >> 8) & 255;
                int b3 = (colorC >> 0) & 255;
                int alpha3 = alpha;
                vertexPositions.put(x1);
                vertexPositions.put(y1);
                vertexPositions.put(z1);
                vertexPositions.put(x2);
                vertexPositions.put(y2);
                vertexPositions.put(z2);
                vertexPositions.put(x3);
                vertexPositions.put(y3);
                vertexPositions.put(z3);
                colors.put((byte) r1);
                colors.put((byte) g1);
                colors.put((byte) b1);
                colors.put((byte) alpha1);
                colors.put((byte) r2);
                colors.put((byte) g2);
                colors.put((byte) b2);
                colors.put((byte) alpha2);
                colors.put((byte) r3);
                colors.put((byte) g3);
                colors.put((byte) b3);
                colors.put((byte) alpha3);
                // Counts faces using animated textures and remembers the last such texture. The
                // count decides the animation flag after the upload.
                if (this.textureId > 0 && TextureFlags.animated[this.textureId]) {
                    animationTriangles++;
                    animationTextureId = this.textureId;
                }
                // UVs are written only when the model is rebuilt. When the cached model is reused,
                // the uvs buffer receives nothing for these faces.
                if (firstBatch) {
                    hasModelTexture = true;
                    if (this.textureId > 0 && model != null && model.uvCoordinates != null) {
                        float u1 = model.uvCoordinates[face][0];
                        float v1 = model.uvCoordinates[face][1];
                        float u2 = model.uvCoordinates[face][2];
                        float v2 = model.uvCoordinates[face][3];
                        float u3 = model.uvCoordinates[face][4];
                        float v3 = model.uvCoordinates[face][5];
                        // Animated UVs are shifted by the current phase. Texture 17 scrolls v and
                        // rescales by the largest v: with shift 0.25, v values (0, 0.5, 1) become
                        // (0.25, 0.75, 1.25) and then (0.2, 0.6, 1.0). Other textures scroll u the
                        // other way.
                        if (TextureFlags.animated[this.textureId] && animationUpdated) {
                            float shift = (float) (Client.loopCycle % model.animSpeed) / model.animSpeed;
                            if (this.textureId == 17) {
                                v1 += shift;
                                v2 += shift;
                                v3 += shift;
                                float max = maxOf(v1, v2, v3);
                                v1 /= max;
                                v2 /= max;
                                v3 /= max;
                            } else {
                                u1 -= shift;
                                u2 -= shift;
                                u3 -= shift;
                            }
                        }
                        addQuad(this.currentBatch, this.textureId, u1, v1, u2, v2, u3, v3, false);
                    } else {
                        // Faces without their own coordinates get fixed corners. With a
                        // non-positive texture id, adjustOffset pulls them to (0.25,0.75),
                        // (0.75,0.75) and (0.25,0.25) before atlas scaling.
                        float u1 = 0.0f;
                        float v1 = 1.0f;
                        float u2 = 1.0f;
                        float v2 = 1.0f;
                        float u3 = 0.0f;
                        float v3 = 0.0f;
                        addQuad(this.currentBatch, this.textureId, u1, v1, u2, v2, u3, v3, false);
                    }
                }
            }
            if (finish) {
                vertexPositions.flip();
                colors.flip();
                uvs.flip();
                int usage = GL15.GL_STATIC_DRAW;
                // Animated or dynamic models are uploaded with dynamic usage so the frequent
                // rewrites of their buffers match the usage hint.
                if (dynamic) {
                    usage = GL15.GL_DYNAMIC_DRAW;
                }
                int vertexBufferId = 0;
                int colorBufferId = 0;
                int uvBufferId = 0;
                // New models get two or three buffer names from the pool. Cached models reuse the
                // handles they already own.
                if (atlasModel == null) {
                    int bufferCount = 2;
                    if (hasModelTexture) {
                        bufferCount = 3;
                    }
                    int[] bufferIds = BufferPool.allocate(bufferCount);
                    vertexBufferId = bufferIds[0];
                    colorBufferId = bufferIds[1];
                    if (hasModelTexture) {
                        uvBufferId = bufferIds[2];
                    }
                } else {
                    vertexBufferId = atlasModel.getVertexHandle();
                    colorBufferId = atlasModel.getColorHandle();
                    uvBufferId = atlasModel.getUvHandle();
                }
                if (finish) {
                    draw(vertexBufferId, colorBufferId, uvBufferId, firstBatch, hasModelTexture, firstSort2, usage);
                }
                // A reported GL error drops the build. Buffer names allocated by this call are
                // returned (IntArrayList.wrap keeps only the first 2 or 3), the face total is
                // reset, and null is returned.
                if (useCache && !Client.glErrorChecksDisabled && GlDebug.instance()
                        .logError("error in loadAtlasModel(" + key + ", " + vertexBufferId + ", " + colorBufferId + ", " + uvBufferId + ", " + hasModelTexture
                        + ")")) {
                    if (atlasModel == null) {
                        ModelFlusher.flushAll(IntArrayList.wrap(new int[] {vertexBufferId, colorBufferId, uvBufferId}, hasModelTexture ? 3 : 2));
                    }
                    this.totalFaceCount = 0;
                    return null;
                }
                // Closes the final run. This only happens when runs were being recorded.
                if (firstSort) {
                    int layerId = this.currentBatch.layerId();
                    this.batchBuffer.add(PackedKeys.encode(layerId, this.batchFaceCount));
                    this.batchFaceCount = 0;
                }
                if (atlasModel == null) {
                    atlasModel = new CachedModel(decoration.x(), decoration.y(), decoration.hasFloor());
                    ModelCache.registerModel(key, atlasModel);
                }
                // The run list is attached only when runs were recorded and UVs were written.
                // Otherwise update receives null.
                atlasModel.update(vertexBufferId, colorBufferId, uvBufferId, this.totalFaceCount, key, dynamic, -1, hasAlpha, firstSort && hasModelTexture ? this.batchBuffer : null);
                atlasModel.faceCount = model.faceCount;
                atlasModel.pending = false;
                this.totalFaceCount = 0;
            }
            // More than five animated faces mark the model animated. Its speed is set to 100 for
            // texture 17 and 400 otherwise, which later drives the phase check.
            if (animationTriangles > 5 && atlasModel != null) {
                atlasModel.isAnimated = true;
                if (animationTextureId == 17) {
                    model.animSpeed = 100;
                } else {
                    model.animSpeed = 400;
                }
            }
            return atlasModel;
        }
        return null;
    }

    /**
     * Returns the largest argument, but never less than 0 because the search starts at 0. For
     * example, (-3, -1) gives 0, and no arguments also give 0.
     */
    public static float maxOf(float... vals) {
        float max = 0.0f;
        for (float val : vals) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

    /**
     * Values in 0..1 are returned unchanged, including 1.0. Other values lose their sign and their
     * whole part. For example, -2.75 gives 0.75 and 3.0 gives 0.0.
     */
    private static float fract(float value) {
        if (value >= 0.0f && value <= 1.0f) {
            return value;
        }
        if (value < 0.0f) {
            value *= -1.0f;
        }
        float whole = (int) value;
        return value - whole;
    }

    /**
     * Returns the cross product a × b in the first three slots and its length in the fourth,
     * without normalising. For example, (1,0,0) × (0,1,0) gives {0, 0, 1, 1}.
     */
    private static float[] crossNormal(float ax, float ay, float az, float bx, float by, float bz) {
        float nx = (ay * bz) - (az * by);
        float ny = (az * bx) - (ax * bz);
        float nz = (ax * by) - (ay * bx);
        float length = (float) Math.sqrt((nx * nx) + (ny * ny) + (nz * nz));
        return new float[]{nx, ny, nz, length};
    }
}
