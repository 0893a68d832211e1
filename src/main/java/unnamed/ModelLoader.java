/*
 * Builds triangle buffers for GPU drawing, for square areas of terrain floor and for scene models,
 * and keeps each result as a CachedModel in ModelCache. The floor path runs two passes. The first
 * records colour samples per corner position in the shared static colorMap. The second emits two
 * triangles per overlay quad plus each tile's face triangles, replacing colours with the sample
 * average where one exists. Both loaders group triangles the same way: they re-scan all faces once
 * per texture or material id. Each group's id goes into the shared seenIds list, and an encoded id
 * and triangle count goes into a list handed to CachedModel.update. The static state must be
 * created by init before either loader runs, and clearColorSamples discards the samples between
 * builds.
 */
package unnamed;

import com.solvonex.client.Client;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.opengl.GL15;

/**
 * vertexPositions, colors, uvs, prepare and bindBuffers come from ModelBase. Every triangle
 * emitted here appends, in lockstep, nine position floats, twelve RGBA colour bytes and six uv
 * floats.
 */
public final class ModelLoader extends ModelBase {
    /**
     * Set when loadFloor starts a real build, not on a cache hit or when heights are missing;
     * cleared only by clearColorSamples.
     */
    public boolean dirty = false;

    /**
     * The shifted parts are added without masking. For example, plane 1, x 8, z 16 gives 65536 +
     * 2048 + 268435456 = 268503040.
     */
    private static int packIntKey(int plane, int x, int z) {
        return (plane << 16) + (x << 8) + (z << 24);
    }

    /**
     * Callers pass the world x, the world z as y, and the plane as z. For example, (256, 384, 0)
     * gives (384 << 16) + 256 = 25166080. addColorSample and averageColor must use the same
     * argument order or no sample will ever be found.
     */
    private long packKey(int x, int y, int z) {
        return ((long) z << 50) + ((long) y << 16) + x;
    }

    /**
     * Both the table's default texture id and -1 count as default, so untextured and
     * default-textured surfaces share colour averaging.
     */
    private boolean isDefaultTexture(int textureId) {
        if (textureId == ColorTable.defaultTexture || textureId == -1)
            return true;
        else
            return false;
    }

    /**
     * Records one colour under a position key. Duplicates are kept, so a colour sampled twice
     * weighs twice in the average.
     */
    private void addColorSample(int x, int y, int z, int color, int texture) {
        // Samples are only gathered when colour averaging is enabled and the surface uses the
        // default texture. The four fixed colours below are never recorded.
        if (!ColorTable.enabled)
            return;
        if (!isDefaultTexture(texture))
            return;
        if (color == 12448719 || color == 11660227 || color == 10806456 || color == 10017965)
            return;
        long key = packKey(x, y, z);
        // A list is created on the first sample at a key. Later samples at the same corner, from
        // neighbouring tiles or faces, append to it.
        List list = (List) colorMap.get(key);
        if (list == null) {
            list = new LinkedList();
            colorMap.put(key, list);
        }
        list.add(color);
    }

    // averages all colour samples collected at this position
    public int averageColor(float x, float y, int z, int color) {
        // The float coordinates are truncated to ints before packing. If nothing was sampled at
        // that key, the caller's colour comes back unchanged.
        long key = packKey((int) x, (int) y, z);
        List list = (List) colorMap.get(key);
        if (list == null)
            return color;
        boolean debug = false;
        float r = 0;
        float g = 0;
        float b = 0;
        float size = list.size();
        // Each channel is summed separately from the packed 0xRRGGBB sample, then divided by the
        // sample count.
        for (int i : (List<Integer>) list) {
            r += (i >> 16) & 0xff;
            g += (i >> 8) & 0xff;
            b += (i) & 0xff;
            if (debug) {
                System.out.println("col: " + i + ": " + r + "/" + b + "/" + g);
            }
        }
        r /= size;
        g /= size;
        b /= size;
        // The result holds only 24 bits of RGB with no alpha. For example, samples 0xFF0000 and
        // 0x0000FF give r 127.5 rounded to 128, g 0 and b 128, so 0x800080.
        int newColor = (Math.round(r) << 16) + (Math.round(g) << 8) + Math.round(b);
        if (debug) {
            System.out.println(color + " --> " + newColor + "\n");
        }
        return newColor;
    }

    /**
     * Each list is emptied before the map is cleared, then dirty is reset. Until this runs,
     * samples from earlier loadFloor calls keep feeding the averages.
     */
    public void clearColorSamples() {
        for (Map.Entry entry : (Set<Map.Entry>) colorMap.entrySet())
            ((List) entry.getValue()).clear();

        colorMap.clear();
        dirty = false;
    }

    /**
     * Builds or returns the floor model for the size-by-size tile square at offsetX and offsetZ on
     * a plane. The area is clipped at 104 tiles per axis. With samplesOnly set, it only records
     * colour samples and returns null. Otherwise it fills the inherited buffers, binds GL buffers
     * and registers the model in ModelCache.
     */
    public CachedModel loadFloor(int plane, TerrainData terrain, int offsetX, int offsetZ, int size, boolean samplesOnly) {
        // The cache key comes from packIntKey, so a second call for the same plane and offsets
        // returns the stored model before any work or sampling is done.
        long key = packIntKey(plane, offsetX, offsetZ);
        CachedModel model = (CachedModel) ModelCache.getFloorMap().get(key);
        if (model != null)
            return model;

        // Height data is needed for overlay corners, so a missing table aborts with null and
        // leaves the cache untouched.
        if (terrain.heights == null) {
            System.err.println("[ModelLoader]: heights null");
            return null;
        }

        // seenIds is shared static state, so it must be emptied before the grouping loop or ids
        // from the previous build would suppress faces here.
        seenIds.clear();
        prepare();
        dirty = true;

        Tile tiles[][] = terrain.tiles[plane];
        // Loops stop at tile 103. x + 1 and z + 1 are read from the height table, so each height
        // plane needs 105 entries per axis.
        int size_x = offsetX + size;
        if (size_x > 104)
            size_x = 104;
        int size_z = offsetZ + size;
        if (size_z > 104)
            size_z = 104;
        int faceCount2 = 0;
        // first pass: collect colour samples and count faces
        for (int x = offsetX; x < size_x; x++) {
            for (int z = offsetZ; z < size_z; z++) {
                // Level 0 is the tile itself and level 1 its underlay. A null at either level ends
                // that tile's scan.
                for (int level = 0; level < 2; level++) {
                    Tile tile = tiles[x][z];
                    if (tile == null)
                        break;
                    if (level == 1)
                        tile = tile.underlay;
                    if (tile == null)
                        break;
                    if (tile.overlay != null) {
                        Overlay overlay = tile.overlay;
                        // Overlays with any corner index outside 0..0xFFFF are skipped here and
                        // again in the emit pass, so they add neither faces nor samples.
                        if (overlay.cornerA > 0xFFFF || overlay.cornerB > 0xFFFF || overlay.cornerC > 0xFFFF || overlay.cornerD > 0xFFFF
                                || overlay.cornerA < 0 || overlay.cornerB < 0 || overlay.cornerC < 0 || overlay.cornerD < 0)
                            continue;
                        // Each overlay quad is drawn as two triangles. A tile spans 128 world
                        // units, so tile x 3 starts at 384.
                        faceCount2 += 2;
                        int x0 = x << 7;
                        int z0 = z << 7;
                        int tileSize = 128;
                        int x1 = x0 + tileSize;
                        int z1 = z0 + tileSize;
                        // Corners are sampled at the quad's four world-space corners, where
                        // neighbouring tiles share positions. This lets their colours blend.
                        addColorSample(x0, z0, plane, ColorTable.palette[overlay.cornerC & 0xFFFF], overlay.textureId);
                        addColorSample(x0, z1, plane, ColorTable.palette[overlay.cornerA & 0xFFFF], overlay.textureId);
                        addColorSample(x1, z0, plane, ColorTable.palette[overlay.cornerD & 0xFFFF], overlay.textureId);
                        addColorSample(x1, z1, plane, ColorTable.palette[overlay.cornerB & 0xFFFF], overlay.textureId);
                    }
                    if (tile.faces != null) {
                        FaceData md = tile.faces;
                        for (int l6 = 0; l6 < md.triA.length; l6++) {
                            // Faces with out-of-range colour indices are subtracted here and later
                            // skipped in the emit pass. The palette lookups below still run for
                            // them, masked to 16 bits.
                            if (md.colorA[l6] > 0xFFFF || md.colorB[l6] > 0xFFFF || md.colorC[l6] > 0xFFFF)
                                faceCount2--;
                            else if (md.colorA[l6] < 0 || md.colorB[l6] < 0 || md.colorC[l6] < 0)
                                faceCount2--;
                            int texture = md.faceIds == null ? -1 : md.faceIds[l6];
                            int ca = brighten(ColorTable.palette[md.colorA[l6] & 0xFFFF], false, true);
                            int cb = brighten(ColorTable.palette[md.colorB[l6] & 0xFFFF], false, true);
                            int cc = brighten(ColorTable.palette[md.colorC[l6] & 0xFFFF], false, true);
                            int indexA = md.triA[l6];
                            int indexB = md.triB[l6];
                            int indexC = md.triC[l6];
                            int vaX = md.vertX[indexA];
                            int vaY = md.vertY[indexA];
                            int vaZ = md.vertZ[indexA];
                            int vbX = md.vertX[indexB];
                            int vbY = md.vertY[indexB];
                            int vbZ = md.vertZ[indexB];
                            int vcY = md.vertY[indexC];
                            int vcX = md.vertX[indexC];
                            int vcZ = md.vertZ[indexC];
                            // Face colours are sampled only when the face data's textured value is
                            // non-zero. The brightened colours are stored, not the raw palette
                            // values.
                            if (md.textured != 0) {
                                addColorSample(vaX, vaZ, plane, ca, texture);
                                addColorSample(vbX, vbZ, plane, cb, texture);
                                addColorSample(vcX, vcZ, plane, cc, texture);
                            }
                        }
                        // The count built here is what is passed to CachedModel.update. The emit
                        // pass keeps its own per-group counts in ts.
                        faceCount2 += md.triA.length;
                    }
                }
            }

        }
        // A samples-only call returns after filling colorMap. Those samples then affect any later
        // full build until they are cleared.
        if (samplesOnly)
            return null;
        // Nothing drawable in the area means no buffers and no cache entry.
        if (faceCount2 <= 0)
            return null;
        boolean textured = false;
        boolean again = true;
        int prev = -1;
        int ts = 0;
        int loopCount = 0;
        LongList lls = new LongArrayList();
        // one pass per texture id; faces of other ids are picked up by later passes
        while (again) {
            // From the second pass onward, the previous group's id and count are pushed before the
            // next pass starts.
            if (++loopCount != 1) {
                lls.add(PackedKeys.encode(prev, ts));
                seenIds.add(prev);
                ts = 0;
            }
            again = false;
            boolean textured2 = false;

            for (int x = offsetX; x < size_x; x++) {
                for (int z = offsetZ; z < size_z; z++) {
                    boolean checkLevels = true;
                    for (int level = 0; level < 2 && checkLevels; level++) {
                        Tile tile = tiles[x][z];
                        if (tile == null)
                            break;
                        if (level == 1)
                            tile = tile.underlay;
                        if (tile == null)
                            break;
                        int alpha = 0xFF;
                        Overlay o = tile.overlay;
                        FaceData md = null;
                        boolean invisibleFloor = false;
                        boolean invisibleAll = false;
                        if (o != null) {
                            if (o.cornerA > 0xFFFF || o.cornerB > 0xFFFF || o.cornerC > 0xFFFF || o.cornerD > 0xFFFF
                                    || o.cornerA < 0 || o.cornerB < 0 || o.cornerC < 0 || o.cornerD < 0)
                                continue;
                            int textureId = o.textureId;
                            // When textures are on, a missing texture groups with the default
                            // texture, so those quads share one draw group.
                            if (textureId == -1 && Client.texturesEnabled)
                                textureId = ColorTable.defaultTexture;
                            // A different id after this pass has started a group is left for a
                            // later pass, and that forces one more pass.
                            if (textured2 && textureId != prev) {
                                again = true;
                                continue;
                            }
                            // Ids already emitted as a group are skipped so no triangle is written
                            // twice.
                            if (seenIds.indexOf(textureId) != -1)
                                continue;
                            int baseX = x << 7;
                            int baseZ = z << 7;
                            int tileSize = 128;
                            float x0 = baseX;
                            float x1 = baseX + tileSize;
                            float z0 = baseZ;
                            float z1 = baseZ + tileSize;

                            int a0;
                            int a1;
                            int c0;
                            int c1;
                            // The check uses the raw overlay texture, not the remapped id.
                            // Default-textured quads get averaged corner colours with the palette
                            // as fallback. Others get the palette colour brightened by 1.15.
                            if (ColorTable.enabled && isDefaultTexture(o.textureId)) {
                                a0 = averageColor(x0, z0, plane, ColorTable.palette[o.cornerA & 0xFFFF]);
                                a1 = averageColor(x0, z1, plane, ColorTable.palette[o.cornerB & 0xFFFF]);
                                c0 = averageColor(x1, z0, plane, ColorTable.palette[o.cornerC & 0xFFFF]);
                                c1 = averageColor(x1, z1, plane, ColorTable.palette[o.cornerD & 0xFFFF]);
                            } else {
                                a1 = brighten(ColorTable.palette[o.cornerA & 0xFFFF], false, true);
                                a0 = brighten(ColorTable.palette[o.cornerB & 0xFFFF], false, true);
                                c1 = brighten(ColorTable.palette[o.cornerC & 0xFFFF], false, true);
                                c0 = brighten(ColorTable.palette[o.cornerD & 0xFFFF], false, true);
                            }
                            int level2 = plane;
                            if (level == 0 && tile.underlay != null && level2 < 3)
                                level2++;
                            level2 = tile.heightPlane;
                            if (invisibleFloor)
                                level2++;
                            // Heights come from the tile's heightPlane. The z + 1 row feeds the
                            // far-z corners, which matches the corner positions written below.
                            float a0Y = terrain.heights[level2][x][z + 1];
                            float a1Y = terrain.heights[level2][x][z];
                            float b0Y = terrain.heights[level2][x + 1][z + 1];
                            float b1Y = terrain.heights[level2][x + 1][z];
                            prev = textureId;
                            textured2 = true;
                            // Two triangles per quad count toward this group's total.
                            ts += 2;
                            int a1R = (a1 >> 16) & 0xff;
                            int a1G = (a1 >> 8) & 0xff;
                            int a1B = (a1 >> 0) & 0xff;
                            int a1A = alpha;
                            int a0R = (a0 >> 16) & 0xff;
                            int a0G = (a0 >> 8) & 0xff;
                            int a0B = (a0 >> 0) & 0xff;
                            int a0A = alpha;
                            int c1R = (c1 >> 16) & 0xff;
                            int c1G = (c1 >> 8) & 0xff;
                            int c1B = (c1 >> 0) & 0xff;
                            int c1A = alpha;
                            int c0R = (c0 >> 16) & 0xff;
                            int c0G = (c0 >> 8) & 0xff;
                            int c0B = (c0 >> 0) & 0xff;
                            int c0A = alpha;
                            // The first triangle is (x1,z1), (x0,z1), (x0,z0) and the second is
                            // (x1,z1), (x0,z0), (x1,z0). Both wind the same way across the quad.
                            vertexPositions.put(x1);
                            vertexPositions.put(b0Y);
                            vertexPositions.put(z1);
                            vertexPositions.put(x0);
                            vertexPositions.put(a0Y);
                            vertexPositions.put(z1);
                            vertexPositions.put(x0);
                            vertexPositions.put(a1Y);
                            vertexPositions.put(z0);
                            vertexPositions.put(x1);

                            vertexPositions.put(b0Y);
                            vertexPositions.put(z1);
                            vertexPositions.put(x0);
                            vertexPositions.put(a1Y);
                            vertexPositions.put(z0);
                            vertexPositions.put(x1);
                            vertexPositions.put(b1Y);
                            vertexPositions.put(z0);
                            // Colours follow the vertex order above: c1, a1, a0, then c1, a0, c0.
                            // Alpha is always 0xFF for floor quads.
                            colors.put((byte) c1R);
                            colors.put((byte) c1G);
                            colors.put((byte) c1B);
                            colors.put((byte) c1A);
                            colors.put((byte) a1R);
                            colors.put((byte) a1G);
                            colors.put((byte) a1B);
                            colors.put((byte) a1A);
                            colors.put((byte) a0R);
                            colors.put((byte) a0G);
                            colors.put((byte) a0B);
                            colors.put((byte) a0A);
                            colors.put((byte) c1R);
                            colors.put((byte) c1G);
                            colors.put((byte) c1B);
                            colors.put((byte) c1A);
                            colors.put((byte) a0R);
                            colors.put((byte) a0G);
                            colors.put((byte) a0B);
                            colors.put((byte) a0A);
                            colors.put((byte) c0R);
                            colors.put((byte) c0G);
                            colors.put((byte) c0B);
                            colors.put((byte) c0A);
                            // The uv pairs give the quad's corners as (1,0), (0,0), (0,1) and
                            // (1,0), (0,1), (1,1). Each texture is stretched once over the tile.
                            uvs.put(1.0F);
                            uvs.put(0.0F);
                            uvs.put(0.0F);
                            uvs.put(0.0F);
                            uvs.put(0.0F);
                            uvs.put(1.0F);
                            uvs.put(1.0F);
                            uvs.put(0.0F);
                            uvs.put(0.0F);
                            uvs.put(1.0F);
                            uvs.put(1.0F);
                            uvs.put(1.0F);
                            textured = true;
                        }

                        FaceData faces[] = new FaceData[2];
                        faces[0] = tile.faces;
                        faces[1] = md;
                        for (FaceData md3 : faces) {
                            if (md3 == null)
                                continue;
                            for (int l13 = 0; l13 < md3.triA.length; l13++) {
                                // Unlike the counting pass, faces with bad colour indices are
                                // dropped entirely here.
                                if (md3.colorA[l13] > 0xFFFF || md3.colorB[l13] > 0xFFFF || md3.colorC[l13] > 0xFFFF || md3.colorA[l13] < 0
                                        || md3.colorB[l13] < 0 || md3.colorC[l13] < 0)
                                    continue;
                                // The id used for grouping is remapped like the overlay's, but the
                                // raw faceIds value decides below whether colours are averaged.
                                int textureId = md3.faceIds == null ? -1 : md3.faceIds[l13];
                                if (textureId == -1 && Client.texturesEnabled)
                                    textureId = ColorTable.defaultTexture;
                                if (textured2 && textureId != prev) {
                                    again = true;
                                    continue;
                                }
                                if (seenIds.indexOf(textureId) != -1)
                                    continue;
                                int indexA = md3.triA[l13];
                                int indexB = md3.triB[l13];
                                int indexC = md3.triC[l13];
                                float loc_vaX = md3.vertX[indexA];
                                float loc_vaY = md3.vertY[indexA];
                                float loc_vaZ = md3.vertZ[indexA];
                                float loc_vbX = md3.vertX[indexB];
                                float loc_vbY = md3.vertY[indexB];
                                float loc_vbZ = md3.vertZ[indexB];
                                float loc_vcY = md3.vertY[indexC];
                                float loc_vcX = md3.vertX[indexC];
                                float loc_vcZ = md3.vertZ[indexC];
                                int faceTexture = md3.faceIds == null ? -1 : md3.faceIds[l13];
                                int ca;
                                int cb;
                                int cc;
                                // Averaging looks up samples at the face vertex's own x and z.
                                // Face vertices that sit on tile corners therefore share samples
                                // with overlay quads.
                                if (ColorTable.enabled && isDefaultTexture(faceTexture)) {
                                    ca = averageColor(loc_vaX, loc_vaZ, plane,
                                            ColorTable.palette[md3.colorA[l13] & 0xFFFF]);
                                    cb = averageColor(loc_vbX, loc_vbZ, plane,
                                            ColorTable.palette[md3.colorB[l13] & 0xFFFF]);
                                    cc = averageColor(loc_vcX, loc_vcZ, plane,
                                            ColorTable.palette[md3.colorC[l13] & 0xFFFF]);
                                } else {
                                    ca = brighten(ColorTable.palette[md3.colorA[l13] & 0xFFFF], false, true);
                                    cb = brighten(ColorTable.palette[md3.colorB[l13] & 0xFFFF], false, true);
                                    cc = brighten(ColorTable.palette[md3.colorC[l13] & 0xFFFF], false, true);
                                }
                                prev = textureId;
                                textured2 = true;
                                // Each face adds a single triangle to the group count.
                                ts++;
                                int caR = (ca >> 16) & 0xFF;
                                int caG = (ca >> 8) & 0xFF;
                                int caB = (ca) & 0xFF;
                                int caA = alpha;
                                int cbR = (cb >> 16) & 0xFF;
                                int cbG = (cb >> 8) & 0xFF;
                                int cbB = (cb) & 0xFF;
                                int cbA = alpha;
                                int ccR = (cc >> 16) & 0xFF;
                                int ccG = (cc >> 8) & 0xFF;
                                int ccB = (cc) & 0xFF;
                                int ccA = alpha;
                                vertexPositions.put(loc_vaX);
                                vertexPositions.put(loc_vaY);
                                vertexPositions.put(loc_vaZ);
                                vertexPositions.put(loc_vbX);
                                vertexPositions.put(loc_vbY);
                                vertexPositions.put(loc_vbZ);
                                vertexPositions.put(loc_vcX);
                                vertexPositions.put(loc_vcY);
                                vertexPositions.put(loc_vcZ);
                                colors.put((byte) caR);
                                colors.put((byte) caG);
                                colors.put((byte) caB);
                                colors.put((byte) caA);
                                colors.put((byte) cbR);
                                colors.put((byte) cbG);
                                colors.put((byte) cbB);
                                colors.put((byte) cbA);
                                colors.put((byte) ccR);
                                colors.put((byte) ccG);
                                colors.put((byte) ccB);
                                colors.put((byte) ccA);
                                // texture coordinates relative to the tile's corner vertices 0, 1 and 3
                                float a_x = md3.vertX[0];
                                float a_y = 0;
                                float a_z = md3.vertZ[0];
                                float b_x = md3.vertX[1] - a_x;
                                float b_y = 0;
                                float b_z = md3.vertZ[1] - a_z;
                                float c_x = md3.vertX[3] - a_x;
                                float c_y = 0;
                                float c_z = md3.vertZ[3] - a_z;
                                float vec_x = md3.vertX[indexA] - a_x;
                                float vec_y = 0;
                                float vec_z = md3.vertZ[indexA] - a_z;
                                float vec2_x = md3.vertX[indexB] - a_x;
                                float vec2_y = 0;
                                float vec2_z = md3.vertZ[indexB] - a_z;
                                float vec3_x = md3.vertX[indexC] - a_x;
                                float vec3_y = 0;
                                float vec3_z = md3.vertZ[indexC] - a_z;

                                // cross is b x c and is normal to the flat plane. cross2 = c x
                                // cross lies in the plane and is perpendicular to c. Dotting a
                                // vector with it and dividing by its dot with b gives the vector's
                                // coordinate along b.
                                float cross_x = b_y * c_z - b_z * c_y;
                                float cross_y = b_z * c_x - b_x * c_z;
                                float cross_z = b_x * c_y - b_y * c_x;
                                float cross2_x = c_y * cross_z - c_z * cross_y;
                                float cross2_y = c_z * cross_x - c_x * cross_z;
                                float cross2_z = c_x * cross_y - c_y * cross_x;
                                // Example: b = (128,0,0) and c = (0,0,128) give cross2 =
                                // (2097152,0,0), so a vertex offset of (64,0,32) gets u = 64/128 =
                                // 0.5.
                                float div = 1.0f / (cross2_x * b_x + cross2_y * b_y + cross2_z * b_z);
                                float uva1 = (cross2_x * vec_x + cross2_y * vec_y + cross2_z * vec_z) * div;
                                float uva2 = (cross2_x * vec2_x + cross2_y * vec2_y + cross2_z * vec2_z) * div;
                                float uva3 = (cross2_x * vec3_x + cross2_y * vec3_y + cross2_z * vec3_z) * div;

                                // The same step with b x cross measures along c. For the example
                                // above, v = 32/128 = 0.25.
                                cross2_x = b_y * cross_z - b_z * cross_y;
                                cross2_y = b_z * cross_x - b_x * cross_z;
                                cross2_z = b_x * cross_y - b_y * cross_x;
                                div = 1.0f / (cross2_x * c_x + cross2_y * c_y + cross2_z * c_z);
                                float uvb1 = (cross2_x * vec_x + cross2_y * vec_y + cross2_z * vec_z) * div;
                                float uvb2 = (cross2_x * vec2_x + cross2_y * vec2_y + cross2_z * vec2_z) * div;
                                float uvb3 = (cross2_x * vec3_x + cross2_y * vec3_y + cross2_z * vec3_z) * div;

                                // Both coordinates are clamped to 0..1. v is stored as 1 - v, so
                                // the example vertex ends up at (0.5, 0.75).
                                if (uva1 < 0.0f)
                                    uva1 = 0.0f;
                                if (uva1 > 1.0f)
                                    uva1 = 1.0f;
                                if (uva2 < 0.0f)
                                    uva2 = 0.0f;
                                if (uva2 > 1.0f)
                                    uva2 = 1.0f;
                                if (uva3 < 0.0f)
                                    uva3 = 0.0f;
                                if (uva3 > 1.0f)
                                    uva3 = 1.0f;
                                if (uvb1 < 0.0f)
                                    uvb1 = 0.0f;
                                if (uvb1 > 1.0f)
                                    uvb1 = 1.0f;
                                if (uvb2 < 0.0f)
                                    uvb2 = 0.0f;
                                if (uvb2 > 1.0f)
                                    uvb2 = 1.0f;
                                if (uvb3 < 0.0f)
                                    uvb3 = 0.0f;
                                if (uvb3 > 1.0f)
                                    uvb3 = 1.0f;
                                uvs.put(uva1);
                                uvs.put(1.0f - uvb1);
                                uvs.put(uva2);
                                uvs.put(1.0f - uvb2);
                                uvs.put(uva3);
                                uvs.put(1.0f - uvb3);
                                textured = true;
                            }

                        }

                    }

                }

            }

            // When a pass wrote triangles, its id and count are recorded and the id is marked
            // seen. That is what lets the next pass move on to the remaining ids.
            if (ts > 0) {
                lls.add(PackedKeys.encode(prev, ts));
                seenIds.add(prev);
                ts = 0;
            }
        }
        // Flipped only after all passes, so every group lies in one contiguous upload in the order
        // the groups were recorded.
        vertexPositions.flip();
        colors.flip();
        uvs.flip();
        int usage = GL15.GL_STATIC_DRAW;
        // A third buffer for uvs is taken from the pool only when some triangle was written.
        // Otherwise the uv handle stays 0.
        int nbuffers = 2;
        if (textured)
            nbuffers = 3;
        int buffers[] = BufferPool.allocate(nbuffers);
        int vbo = buffers[0];
        int cbo = buffers[1];
        int ubo = textured ? buffers[2] : 0;
        bindBuffers(vbo, cbo, ubo, textured, usage);
        // Client.glStateValid is checked after binding. A failure is only logged, and the model is
        // still registered.
        if (!Client.glStateValid)
            ClientConfig.getLogger().log("error in loadFloor(" + key + ", " + vbo + ", " + cbo + ")");
        // The model is registered under the packed key before update fills in its handles.
        model = new CachedModel(offsetX, offsetZ, true);
        ModelCache.registerFloor(key, model);
        // The face count here is the first-pass total, and lls carries the per-id group sizes.
        model.update(vbo, cbo, ubo, faceCount2, key, false, -1, false, lls);
        return model;
    }

    /**
     * With skip false and enabled true, each channel is scaled by 1.15, truncated and capped at
     * 255, and alpha is dropped. For example, 0x808080 becomes 0x939393, and any channel of 222 or
     * more becomes 255.
     */
    public static int brighten(int color, boolean skip, boolean enabled) {
        if (skip || !enabled)
            return color;
        float redBrightness = (color >> 16) & 0xff;
        float greenBrightness = (color >> 8) & 0xff;
        float blueBrightness = (color >> 0) & 0xff;
        float brightMult = 1.15f;
        redBrightness *= brightMult;
        greenBrightness *= brightMult;
        blueBrightness *= brightMult;
        if (redBrightness > 255)
            redBrightness = 255;
        if (greenBrightness > 255)
            greenBrightness = 255;
        if (blueBrightness > 255)
            blueBrightness = 255;
        color = (((int) redBrightness << 16) + ((int) greenBrightness << 8) + ((int) blueBrightness << 0));
        return color;
    }

    /**
     * While loading, this always reports not cached; otherwise it checks for an entry in the model
     * map under the exact key.
     */
    public static boolean isCached(boolean loading, long key) {
        if (loading)
            return false;
        CachedModel model = (CachedModel) ModelCache.getModelMap().get(key);
        return model != null;
    }

    /**
     * Packed position key to a list of 0xRRGGBB samples. It is shared by every instance and
     * persists between builds until clearColorSamples.
     */
    private static Map colorMap;
    /**
     * Ids already emitted as groups during the current build. Both loaders clear it at their
     * start.
     */
    private static List seenIds;

    static {
        // The shared state exists at class load only when GL is enabled. Otherwise init must be
        // called before any loader runs.
        if (ClientConfig.glEnabled) {
            init();
        }
    }

    /**
     * Replaces both shared collections with empty ones, which drops any samples already held.
     */
    public static void init() {
        colorMap = new HashMap();
        seenIds = new LinkedList();
    }

    /**
     * After this, loadFloor, loadModel and the sampling methods need init again before use.
     */
    public static void reset() {
        colorMap = null;
        seenIds = null;
    }

    /**
     * Builds triangle buffers for a tile's scene model, grouped by material id. A cached static
     * model is returned as is. A cached dynamic one is rebuilt into its existing GL buffers with
     * dynamic usage.
     */
    public CachedModel loadModel(MapTile tile, boolean useSharedVertices) {
        ModelDefData md = tile.getScene();
        long key = tile.getPackedKey();
        boolean dynamic = tile.isSolid();
        boolean shared = tile.isFlat();
        // For flat tiles the low 14 bits of the key are cleared, so keys differing only there
        // share one model. For example, 0x12345 becomes 0x10000.
        if (shared) {
            key >>= 14;
            key <<= 14;
        }
        // The shared list is cleared and prepare runs before the cache check, so they happen even
        // when the cached model is returned.
        seenIds.clear();
        prepare();
        CachedModel cachedModel = (CachedModel) ModelCache.getModelMap().get(key);
        if (cachedModel != null && !dynamic)
            return cachedModel;
        // textured starts true and is never cleared here, so loadModel always allocates a uv
        // buffer.
        boolean textured = true;
        boolean again = true;
        int prev = 0;
        int ts = 0;
        int loopCount = 0;
        boolean hasTranslucentFaces = false;
        float y2Off = 0;
        LongList lls = new LongArrayList();
        // one pass per material id; faces of other ids are picked up by later passes
        while (again) {
            if (++loopCount != 1) {
                lls.add(PackedKeys.encode(prev, ts));
                seenIds.add(prev);
                ts = 0;
            }
            again = false;

            boolean addedTriangle = false;
            for (int l6 = 0; l6 < md.faceCount; l6++) {
                // Missing or short faceType arrays default to type 0.
                int materialType = md.faceType != null && l6 < md.faceType.length ? md.faceType[l6] : 0;
                int ca = 0;
                int cb = 0;
                int cc = 0;
                boolean renderAsFlat = false;
                // Transparency is subtracted from 0xFF. A transparency of 125 gives alpha 130, and
                // a negative one is capped at 255. Any alpha below 255 marks the model as having
                // translucent faces.
                int alpha = md.faceTransparency != null && l6 < md.faceTransparency.length ? 0xFF - md.faceTransparency[l6] : 0xFF;
                if (alpha > 255)
                    alpha = 255;
                if (alpha < 0xFF) {
                    hasTranslucentFaces = true;
                }

                int a = md.vertA[l6];
                int b = md.vertB[l6];
                int c = md.vertC[l6];
                // Shared vertex arrays are indexed by the same face vertex indices as the model's
                // own getters.
                float vaX = (useSharedVertices ? ModelDefData.sharedX[a] : md.getX(a));
                float vaY = (useSharedVertices ? ModelDefData.sharedY[a] : md.getY(a));
                float vaZ = (useSharedVertices ? ModelDefData.sharedZ[a] : md.getZ(a));
                float vbX = (useSharedVertices ? ModelDefData.sharedX[b] : md.getX(b));
                float vbY = (useSharedVertices ? ModelDefData.sharedY[b] : md.getY(b));
                float vbZ = (useSharedVertices ? ModelDefData.sharedZ[b] : md.getZ(b));
                float vcX = (useSharedVertices ? ModelDefData.sharedX[c] : md.getX(c));
                float vcY = (useSharedVertices ? ModelDefData.sharedY[c] : md.getY(c));
                float vcZ = (useSharedVertices ? ModelDefData.sharedZ[c] : md.getZ(c));
                if (useSharedVertices) {
                    vaZ += y2Off;
                    vbZ += y2Off;
                    vcZ += y2Off;
                }
                int color = 0;
                // Type 1 faces without per-vertex colours use one flat colour. brighten is called
                // with enabled false, so palette colours pass through unchanged.
                if (materialType == 1 && md.colorA == null) {
                    cc = cb = ca = brighten(ColorTable.palette[md.faceColor[l6]], dynamic, false);
                    color = md.faceColor[l6];
                } else {
                    ca = brighten(ColorTable.palette[md.colorA[l6]], dynamic, false);
                    cb = brighten(ColorTable.palette[md.colorB[l6]], dynamic, false);
                    cc = brighten(ColorTable.palette[md.colorC[l6]], dynamic, false);
                    color = md.colorA[l6];
                    // A second or third vertex colour of 0 or 1 falls back to the first vertex's
                    // colour.
                    if (cb <= 1)
                        cb = ca;
                    if (cc <= 1)
                        cc = ca;
                }
                // Faces are made fully transparent only when alpha is exactly 130 and the raw
                // colour index is one of the listed values.
                if (alpha == 130 && color >= 32798 && color <= 32870) {
                    if (color == 32863) {
                        alpha = 0;
                    } else if (color == 32829) {
                        alpha = 0;
                    } else if (color == 32817) {
                        alpha = 0;
                    } else if (color == 32864) {
                        alpha = 0;
                    } else if (color == 32800) {
                        alpha = 0;
                    } else if (color == 32858) {
                        alpha = 0;
                    } else if (color == 32822) {
                        alpha = 0;
                    } else if (color == 32798) {
                        alpha = 0;
                    }
                }
                boolean forceWhite = false;
                int texType = (md.texIds == null ? 0 : (int) md.texIds[l6]);
                int depth = 5;
                if (texType >= 0) {
                    depth = md.texDepths != null && texType < md.texDepths.length ? (int) md.texDepths[texType] : 15;
                }
                if (md.texCount == null || texType >= md.texCount.length)
                    depth = 0x10;
                // The material id starts from faceMaterial, or -1 when that array is absent. The
                // rules below may replace it with the face colour index when that index is 50 or
                // less.
                int materialId = md.faceMaterial != null ? (int) md.faceMaterial[l6] : -1;

                if ((md.faceColor[l6] <= 50 || (md.texIds != null && l6 < md.texIds.length && md.texIds[l6] != -1)) && materialId == 0 &&
                        md.faceColor[l6] <= 50 && md.faceMaterial == null) {
                    materialId = md.faceColor[l6];
                    forceWhite = true;
                }
                if (materialId <= 0 && (md.faceColor[l6] <= 50) &&
                        materialType != 0)
                    materialId = md.faceColor[l6];
                if (materialId == 0 && md.faceColor[l6] == 40) {
                }
                TextureDef texDef = null;
                if (materialId >= 0) {
                    texDef = TextureDef.get(materialId);
                }
                // keepFlags is indexed by the id, so this and the later lookup run only for
                // non-negative ids.
                if (materialId >= 0) {
                    renderAsFlat = TextureFlags.keepFlags[materialId] || materialId <= 50;
                }
                // A translucent texture definition forces flat rendering. It also turns the
                // colours white, except for material 922.
                if (texDef != null && texDef.translucent && materialId > 0) {
                    renderAsFlat = true;
                    if (materialId != 922) {
                        forceWhite = true;
                    }
                }
                // With textures off, a non-flat material not kept by keepFlags is dropped to -1
                // and loses its white override.
                if (!renderAsFlat && !Client.texturesEnabled && materialId >= 0 && !TextureFlags.keepFlags[materialId]) {
                    forceWhite = false;
                    materialId = -1;
                }
                // Dynamic models keep a material only when it renders flat.
                if (dynamic && !renderAsFlat)
                    materialId = -1;
                if (materialId == 922)
                    alpha = (Client.texturesEnabled ? 150 : 180);
                if (materialId == 970)
                    materialId = -1;

                // A face whose id differs from the group started in this pass waits for a later
                // pass. Faces of already-seen ids are skipped.
                if (addedTriangle && materialId != prev) {
                    again = true;
                } else if (seenIds.indexOf(materialId) == -1) {
                    // White vertex colours are applied only when the face keeps a real material.
                    if (forceWhite && materialId != -1) {
                        cc = cb = ca = 16777215;
                    }
                    prev = materialId;
                    addedTriangle = true;
                    ts++;
                    // A face offset of 0 shifts each vertex by 0.05: y up, x down and z up. Other
                    // offsets give a zero shift.
                    if (md.faceOffset != null) {
                        int offset = md.faceOffset[l6];
                        float shift = 0;
                        if (offset == 0) {
                            shift = -0.05F;
                        }
                        vaY -= shift;
                        vbY -= shift;
                        vcY -= shift;
                        vaX += shift;
                        vbX += shift;
                        vcX += shift;
                        vaZ -= shift;
                        vbZ -= shift;
                        vcZ -= shift;
                    }
                    int caR = (ca >> 16) & 0xff;
                    int caG = (ca >> 8) & 0xff;
                    int caB = (ca >> 0) & 0xff;
                    int caA = alpha;
                    int cbR = (cb >> 16) & 0xff;
                    int cbG = (cb >> 8) & 0xff;
                    int cbB = (cb >> 0) & 0xff;
                    int cbA = alpha;
                    int ccR = (cc >> 16) & 0xff;
                    int ccG = (cc >> 8) & 0xff;
                    int ccB = (cc >> 0) & 0xff;
                    int ccA = alpha;
                    vertexPositions.put(vaX);
                    vertexPositions.put(vaY);
                    vertexPositions.put(vaZ);
                    vertexPositions.put(vbX);
                    vertexPositions.put(vbY);
                    vertexPositions.put(vbZ);
                    vertexPositions.put(vcX);
                    vertexPositions.put(vcY);
                    vertexPositions.put(vcZ);
                    colors.put((byte) caR);
                    colors.put((byte) caG);
                    colors.put((byte) caB);
                    colors.put((byte) caA);
                    colors.put((byte) cbR);
                    colors.put((byte) cbG);
                    colors.put((byte) cbB);
                    colors.put((byte) cbA);
                    colors.put((byte) ccR);
                    colors.put((byte) ccG);
                    colors.put((byte) ccB);
                    colors.put((byte) ccA);
                    if (!addedTriangle) {
                        again = true;
                    } else {
                        textured = true;
                        // Stored uvs are used only when the group's material id is positive.
                        // Otherwise fixed values are written.
                        if (md.uvCoordinates != null && prev > 0) {
                            float u1 = md.uvCoordinates[l6][0];
                            float u2 = md.uvCoordinates[l6][1];
                            float u3 = md.uvCoordinates[l6][2];
                            float v1 = md.uvCoordinates[l6][3];
                            float v2 = md.uvCoordinates[l6][4];
                            float v3 = md.uvCoordinates[l6][5];
                            // The six values go into the buffer in parameter order, as the row of
                            // uvCoordinates is laid out.
                            putUvs(u1, u2, u3, v1, v2, v3);
                        } else {
                            float u1 = 0.0F;
                            float u2 = 1.0F;
                            float u3 = 1.0F;
                            float v1 = 1.0F;
                            float v2 = 0.0F;
                            float v3 = 0.0F;
                            putUvs(u1, u2, u3, v1, v2, v3);
                        }
                    }
                }
            }

            // The final group is recorded here, since the loop only records groups at the start of
            // a following pass.
            if (ts > 0) {
                lls.add(PackedKeys.encode(prev, ts));
                seenIds.add(prev);
                ts = 0;
            }
        }
        vertexPositions.flip();
        colors.flip();
        uvs.flip();
        int usage = GL15.GL_STATIC_DRAW;
        // Dynamic models are rebuilt on every call, so their buffers are marked for dynamic
        // drawing.
        if (dynamic)
            usage = GL15.GL_DYNAMIC_DRAW;
        int vbo = 0;
        int cbo = 0;
        int ubo = 0;
        // New models take buffers from the pool. A rebuilt dynamic model reuses the handles it
        // already owns, so no buffers are allocated for it.
        if (cachedModel == null) {
            int nbuffers = 2;
            if (textured)
                nbuffers = 3;
            int buffers[] = BufferPool.allocate(nbuffers);
            vbo = buffers[0];
            cbo = buffers[1];
            if (textured)
                ubo = buffers[2];
        } else {
            vbo = cachedModel.getVertexHandle();
            cbo = cachedModel.getColorHandle();
            ubo = cachedModel.getUvHandle();
        }
        bindBuffers(vbo, cbo, ubo, textured, usage);
        if (!Client.glStateValid)
            ClientConfig.getLogger().log(
                    "error in loadModel(" + key + ", " + vbo + ", " + cbo + ", " + ubo + ", " + textured + ")");
        // Only a new model is registered. The rebuilt one is already stored under this key.
        if (cachedModel == null) {
            cachedModel = new CachedModel(tile.getX(), tile.getY(), tile.isSolid());
            ModelCache.registerModel(key, cachedModel);
        }
        // The model's face count is passed as is, even though faces skipped by grouping rules are
        // not in the buffers.
        cachedModel.update(vbo, cbo, ubo, md.faceCount, key, dynamic, -1, hasTranslucentFaces, lls);
        return cachedModel;
    }

    /**
     * Writes u1, u2, u3, then v1, v2, v3. This is not interleaved (u, v) pairs the way loadFloor
     * writes them.
     */
    private void putUvs(float u1, float u2, float u3, float v1, float v2, float v3) {

        uvs.put(u1);
        uvs.put(u2);

        uvs.put(u3);
        uvs.put(v1);

        uvs.put(v2);
        uvs.put(v3);
    }
}
