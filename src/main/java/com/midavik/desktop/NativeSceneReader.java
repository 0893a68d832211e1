/*
 * Reads the live game client through reflection and turns one moment of its world into overlay
 * data: screen positions for nearby NPCs and ground items, plus outlines for marked tiles. The
 * constructor binds every class and field once and checks each field's exact type and static-ness,
 * so a client whose layout differs fails here rather than during drawing. read() checks the client
 * state first, builds a SceneProjection from the camera and height data, and then runs the NPC,
 * item and tile-marker passes. Each pass is capped and sets the frame's truncated flag when a cap
 * is hit.
 */
package com.midavik.desktop;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class NativeSceneReader {
    private final Class<?> client = type("com.solvonex.client.Client");
    private final Class<?> npcType = type("unnamed.Npc");
    private final Class<?> itemType = type("unnamed.GroundItem");
    private final Class<?> itemDefinition;
    private final Class<?> nodeValueType;
    /**
     * Static handles are read with a null target. Instance handles are read against the object
     * stored in the instance field, which read() fetches once per frame.
     */
    private final Field instance, logged, loading, openInterface, plane, player, scene, image;
    private final Field entities, indices, count, ground;
    private final Field x, y, entityHeight, definition, npcName, defName, defId, morphs;
    private final Field heights, flags, camX, camY, camZ, pitch, yaw, zoom, midX, midY, sines, cosines;
    private final Field sentinel, next, key, groundId, groundQuantity;
    private final Field cache, cacheTable, buckets, cacheValue, itemId, itemName;
    /**
     * Optional helper. It is null if its constructor failed, and it is set to null after its first
     * failure in read(), so tile markers stay off for the rest of this reader's life.
     */
    private NativeTileReader tileReader;
    /**
     * Simple class name of the exception that disabled the tile reader, reported through
     * tileFailure().
     */
    private String tileFailure;

    /**
     * Any missing class or mismatched field throws out of the constructor, so a half-bound reader
     * never exists. Only the tile reader is allowed to fail.
     */
    NativeSceneReader() throws ReflectiveOperationException {
        Class<?> entity = type("unnamed.MobMovement");
        Class<?> npcDefinitionType = type("unnamed.NpcDefinition");
        Class<?> node = type("unnamed.Node");
        Class<?> square = type("unnamed.NodeDeque");
        Class<?> sceneType = type("unnamed.SoftwareRenderer");
        Class<?> camera = type("unnamed.Rasterizer");
        instance = field(client, "instance", client, true);
        logged = field(client, "loggedIn", boolean.class, true);
        loading = field(client, "gameState", int.class, true);
        openInterface = field(client, "openInterfaceId", int.class, true);
        plane = field(client, "plane", int.class, false);
        player = field(client, "localPlayer", type("unnamed.Player"), true);
        scene = field(client, "gameScreen", sceneType, true);
        image = field(sceneType, "image", BufferedImage.class, false);
        entities = field(client, "npcs", Array.newInstance(npcType, 0).getClass(), false);
        indices = field(client, "npcIndices", int[].class, false);
        count = field(client, "npcCount", int.class, true);
        ground = field(client, "groundItems", Array.newInstance(square, 0, 0, 0).getClass(), false);
        x = field(entity, "pixelX", int.class, false);
        y = field(entity, "pixelY", int.class, false);
        entityHeight = field(entity, "modelHeight", int.class, false);
        definition = field(npcType, "definition", npcDefinitionType, false);
        npcName = field(npcType, "nameOverride", String.class, false);
        defName = field(npcDefinitionType, "name", String.class, false);
        defId = field(npcDefinitionType, "id", int.class, false);
        morphs = field(npcDefinitionType, "morphs", int[].class, false);
        heights = field(client, "tileHeights", int[][][].class, false);
        flags = field(client, "tileFlags", byte[][][].class, false);
        camX = field(client, "cameraX", int.class, true);
        camY = field(client, "cameraY", int.class, true);
        camZ = field(client, "cameraZ", int.class, true);
        pitch = field(client, "cameraPitch", int.class, true);
        yaw = field(client, "cameraYaw", int.class, true);
        zoom = field(client, "cameraZoom", int.class, true);
        midX = field(camera, "centerX", int.class, true);
        midY = field(camera, "centerY", int.class, true);
        sines = field(camera, "SINE", int[].class, true);
        cosines = field(camera, "COSINE", int[].class, true);
        sentinel = field(square, "head", node, false);
        next = field(node, "next", node, false);
        key = field(node, "key", long.class, false);
        groundId = field(itemType, "id", int.class, false);
        groundQuantity = field(itemType, "quantity", int.class, false);
        itemDefinition = type("unnamed.ItemDefinitions");
        Class<?> lruCache = type("unnamed.LruCache");
        Class<?> tableType = type("unnamed.BucketTable");
        nodeValueType = type("unnamed.ValueHolder");
        cache = field(itemDefinition, "cache", lruCache, true);
        cacheTable = field(lruCache, "table", tableType, false);
        buckets = field(tableType, "buckets", Array.newInstance(node, 0).getClass(), false);
        cacheValue = field(nodeValueType, "value", Object.class, false);
        itemId = field(itemDefinition, "id", int.class, false);
        itemName = field(itemDefinition, "name", String.class, false);
        // Caught separately so that NPC and item overlays still work when only the tile fields
        // cannot be bound.
        try {
            tileReader = new NativeTileReader();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            tileFailure = ex.getClass().getSimpleName();
        }
    }

    /**
     * Passing false for initialisation means the lookup itself runs no static initialisers of the
     * client classes.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, false, NativeSceneReader.class.getClassLoader());
    }

    /**
     * Requires the exact declared type, with no subtypes, and the expected static-ness. For
     * example, a field that became a long or an instance field throws IllegalStateException naming
     * the field.
     */
    private static Field field(Class<?> owner, String name, Class<?> type, boolean staticField)
            throws ReflectiveOperationException {
        Field value = owner.getDeclaredField(name);
        if (value.getType() != type || Modifier.isStatic(value.getModifiers()) != staticField) {
            throw new IllegalStateException("Scene binding mismatch: " + name);
        }
        value.setAccessible(true);
        return value;
    }

    /**
     * Identity comparison: true only when the game screen's current image is the very object
     * passed in, so frames are drawn against the surface the client is actually rendering.
     */
    boolean matches(Image activeImage) throws IllegalAccessException {
        Object activeScene = scene.get(null);
        return activeScene != null && image.get(activeScene) == activeImage;
    }

    /**
     * All three static values must hold together: logged in, the state field equal to 2, and the
     * interface field equal to -1.
     */
    boolean ready() throws IllegalAccessException {
        return logged.getBoolean(null) && loading.getInt(null) == 2 && openInterface.getInt(null) == -1;
    }

    String tileFailure() {
        return tileFailure;
    }

    /**
     * Returns null whenever the client is not in a readable state or a value is out of range. It
     * throws for a malformed NPC list. Returned screen points are offset by originX and originY.
     */
    SceneEvents.Frame read(Image activeImage, int originX, int originY, SceneOverlays.Config config)
            throws IllegalAccessException {
        if (!ready()) {
            return null;
        }
        Object self = instance.get(null);
        Object localPlayer = player.get(null);
        if (self == null || localPlayer == null) {
            return null;
        }
        int tilePlane = plane.getInt(self);
        int cameraPitch = pitch.getInt(null);
        int cameraYaw = yaw.getInt(null);
        int cameraZoom = zoom.getInt(null);
        // Plane must be 0 to 3, pitch and yaw must be within 0 to 2047, and zoom must be within 1
        // to 10,000. Any other value drops the whole frame rather than projecting garbage.
        if (tilePlane < 0 || tilePlane > 3 || cameraPitch < 0 || cameraPitch >= 2048 || cameraYaw < 0
                || cameraYaw >= 2048 || cameraZoom < 1 || cameraZoom > 10_000) {
            return null;
        }
        int[][][] tileHeights = (int[][][]) heights.get(self);
        byte[][][] tileFlags = (byte[][][]) flags.get(self);
        // Exactly four planes are required, which matches the plane range accepted above.
        if (tileHeights == null || tileFlags == null || tileHeights.length != 4 || tileFlags.length != 4) {
            return null;
        }
        SceneProjection projection = new SceneProjection(tileHeights, tileFlags, tilePlane, camX.getInt(null),
                camY.getInt(null), camZ.getInt(null), cameraPitch, cameraYaw, cameraZoom, midX.getInt(null),
                midY.getInt(null), (int[]) sines.get(null), (int[]) cosines.get(null));
        // Pixel coordinates shift right by 7 to give tile coordinates, 128 pixels per tile. For
        // example, pixelX 6500 gives tile 50.
        int playerX = x.getInt(localPlayer) >> 7;
        int playerY = y.getInt(localPlayer) >> 7;
        int width = activeImage.getWidth(null);
        int height = activeImage.getHeight(null);
        List<SceneEvents.Marker> markers = new ArrayList<>();
        // Reused output buffer for project(). Entries 0 and 1 are read as screen x and y.
        int[] point = new int[3];
        int npcSeen = 0;
        int itemSeen = 0;
        boolean truncated = false;
        if (config.npcs) {
            Object[] npcTable = (Object[]) entities.get(self);
            int[] npcIndices = (int[]) indices.get(self);
            int npcCount = count.getInt(null);
            // Unlike the item pass, a broken NPC list throws instead of returning null, so the
            // caller sees the failure.
            if (npcTable == null || npcIndices == null || npcCount < 0 || npcCount > npcIndices.length) {
                throw new IllegalStateException("NPC list schema");
            }
            // At most 1024 index entries are examined and at most 96 markers are produced. Either
            // limit marks the frame as truncated.
            int examined = Math.min(npcCount, 1024);
            truncated = npcCount > examined;
            for (int index = 0; index < examined && npcSeen < 96; index++) {
                int slot = npcIndices[index];
                // Index entries that point outside the table or at empty slots are skipped
                // silently.
                if (slot < 0 || slot >= npcTable.length || npcTable[slot] == null) {
                    continue;
                }
                Object npc = npcTable[slot];
                Object npcDefinition = definition.get(npc);
                // NPCs without a definition, and those whose definition has a morphs array,
                // produce no marker.
                if (npcDefinition == null || morphs.get(npcDefinition) != null) {
                    continue;
                }
                int worldX = x.getInt(npc);
                int worldY = y.getInt(npc);
                int id = defId.getInt(npcDefinition);
                // Chebyshev distance in tiles. With distance 10, an NPC 10 tiles east and 3 tiles
                // north is kept, and one 11 tiles away on either axis is dropped.
                if (Math.max(Math.abs((worldX >> 7) - playerX), Math.abs((worldY >> 7) - playerY)) > config.distance) {
                    continue;
                }
                // The per-NPC name override wins over the definition name. SceneOverlays.clean
                // falls back to "NPC #id".
                String name = (String) npcName.get(npc);
                if (name == null) {
                    name = (String) defName.get(npcDefinition);
                }
                name = SceneOverlays.clean(name, "NPC #" + id);
                if (!config.match(true, id, name)) {
                    continue;
                }
                // The label anchor is the model height clamped to 40..600, plus 12. A height of 20
                // gives 52, and 800 gives 612.
                int anchor = Math.max(40, Math.min(600, entityHeight.getInt(npc))) + 12;
                // A marker is only added when its anchor lands inside the image bounds. Tile
                // outlines are not clipped.
                if (projection.project(worldX, worldY, anchor, point) && point[0] >= 0 && point[1] >= 0
                        && point[0] < width && point[1] < height) {
                    int[] tileX = null, tileY = null;
                    if (config.tiles) {
                        tileX = new int[4];
                        tileY = new int[4];
                        // Clearing the low 7 bits gives the south-west corner of the NPC's tile.
                        // For example, 6500 becomes 6400.
                        int baseX = worldX & ~127;
                        int baseY = worldY & ~127;
                        int[] corner = new int[3];
                        // Corners 0 to 3 are (0,0), (128,0), (128,128) and (0,128) from that base,
                        // which walks the tile's outline in order. If any corner fails to project,
                        // the NPC keeps its marker but gets no outline.
                        for (int cornerIndex = 0; cornerIndex < 4; cornerIndex++) {
                            if (!projection.project(baseX + ((cornerIndex == 1 || cornerIndex == 2) ? 128 : 0),
                                    baseY + (cornerIndex >= 2 ? 128 : 0), 0, corner)) {
                                tileX = null;
                                tileY = null;
                                break;
                            }
                            tileX[cornerIndex] = corner[0] + originX;
                            tileY[cornerIndex] = corner[1] + originY;
                        }
                    }
                    markers.add(new SceneEvents.Marker(true, id, slot, 1, name, point[0] + originX,
                            point[1] + originY, tileX, tileY));
                    npcSeen++;
                }
            }
            // Reaching exactly 96 means the loop stopped on the marker cap, so more NPCs may have
            // qualified.
            if (npcSeen == 96) {
                truncated = true;
            }
        }
        if (config.items) {
            Object[][][] activeGround = (Object[][][]) ground.get(self);
            // A missing ground array discards the whole frame, including NPC markers already
            // collected.
            if (activeGround == null || tilePlane >= activeGround.length) {
                return null;
            }
            int nodesSeen = 0;
            // Squares scanned are clamped to 1..102 around the player. For example, player tile 5
            // with distance 10 scans 1..15.
            outer:
            for (int squareX = Math.max(1, playerX - config.distance);
                    squareX <= Math.min(102, playerX + config.distance); squareX++) {
                for (int squareY = Math.max(1, playerY - config.distance);
                        squareY <= Math.min(102, playerY + config.distance); squareY++) {
                    Object chain = activeGround[tilePlane][squareX][squareY];
                    if (chain == null) {
                        continue;
                    }
                    int squareNodes = 0;
                    // labels on the same square are stacked upwards
                    int stacked = 0;
                    // Each square holds a circular list. The walk starts after the head node and
                    // stops at null or when it comes back to the head.
                    Object sentinelNode = sentinel.get(chain);
                    for (Object current = next.get(sentinelNode); current != null && current != sentinelNode;
                            current = next.get(current)) {
                        // Caps are 2048 nodes overall, 128 on one square and 96 item markers.
                        // Hitting any of them ends the whole item scan through the outer label.
                        if (++nodesSeen > 2048 || ++squareNodes > 128 || itemSeen >= 96) {
                            truncated = true;
                            break outer;
                        }
                        // Nodes of other types can share the list and are skipped.
                        if (!itemType.isInstance(current)) {
                            continue;
                        }
                        int id = groundId.getInt(current);
                        int quantity = groundQuantity.getInt(current);
                        if (id < 0 || quantity <= 0) {
                            continue;
                        }
                        String name = cachedItemName(id);
                        // Ground items are placed at tile centre, tile*128 + 64, at height 0, and
                        // must land inside the image.
                        if (!config.match(false, id, name) || quantity < config.minQuantity
                                || !projection.project(squareX * 128 + 64, squareY * 128 + 64, 0, point)
                                || point[0] < 0 || point[0] >= width || point[1] < 0 || point[1] >= height) {
                            continue;
                        }
                        // Each further label on the same square is raised by font size + 7 pixels.
                        // With a 12-point font, the third label sits 38 pixels above the first.
                        markers.add(new SceneEvents.Marker(false, id, -1, quantity, name, point[0] + originX,
                                point[1] + originY - stacked * (config.labelFont.getSize() + 7), null, null));
                        stacked++;
                        itemSeen++;
                    }
                }
            }
        }
        SceneEvents.Location location = null;
        List<SceneEvents.Tile> tiles = Collections.emptyList();
        // Tile markers need both the option and a working tile reader, and the reader's location
        // must be non-null.
        if (config.tileMarkers && tileReader != null) {
            try {
                location = tileReader.read(self, playerX, playerY, tilePlane);
                if (location != null) {
                    tiles = new ArrayList<>();
                    for (TileMarkers.Point marked : config.marks) {
                        // Marks are stored in absolute coordinates, and subtracting the region
                        // base gives local tiles. They must be on the current plane, inside
                        // 1..101, and within distance of the player.
                        int tx = marked.x - location.baseX;
                        int ty = marked.y - location.baseY;
                        if (marked.plane != tilePlane || tx < 1 || tx > 101 || ty < 1 || ty > 101
                                || Math.max(Math.abs(tx - playerX), Math.abs(ty - playerY)) > config.distance) {
                            continue;
                        }
                        int[] px = new int[4];
                        int[] py = new int[4];
                        int[] screen = new int[3];
                        boolean complete = true;
                        // Same corner order as the NPC outline, but in whole tiles. A mark with
                        // any unprojectable corner is dropped.
                        for (int corner = 0; corner < 4; corner++) {
                            int cornerX = tx + ((corner == 1 || corner == 2) ? 1 : 0);
                            int cornerY = ty + (corner >= 2 ? 1 : 0);
                            if (!projection.project(cornerX * 128, cornerY * 128, 0, screen)) {
                                complete = false;
                                break;
                            }
                            px[corner] = screen[0] + originX;
                            py[corner] = screen[1] + originY;
                        }
                        if (complete) {
                            tiles.add(new SceneEvents.Tile(px, py));
                        }
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ex) {
                tileFailure = ex.getClass().getSimpleName();
                tileReader = null;
                location = null;
                tiles = Collections.emptyList();
            }
        }
        return new SceneEvents.Frame(System.nanoTime(), originX, originY, width, height, tilePlane, npcSeen,
                itemSeen, truncated, markers, tiles, location);
    }

    /**
     * Looks up the item name only in the definitions cache and never triggers a load. Every miss
     * or empty cache yields "Item #id".
     */
    private String cachedItemName(int id) throws IllegalAccessException {
        Object activeCache = cache.get(null);
        if (activeCache == null) {
            return "Item #" + id;
        }
        Object table = cacheTable.get(activeCache);
        Object[] bucketTable = (Object[]) buckets.get(table);
        if (bucketTable == null || bucketTable.length <= 0) {
            return "Item #" + id;
        }
        // The bucket is chosen by masking the id with length - 1. For example, id 4151 in 1024
        // buckets gives bucket 55.
        Object bucket = bucketTable[id & bucketTable.length - 1];
        Object value = next.get(bucket);
        // At most 128 nodes of one bucket are scanned. The walk also stops at null or back at the
        // bucket's head.
        for (int scanned = 0; value != null && value != bucket && scanned++ < 128; value = next.get(value)) {
            if (key.getLong(value) != id || !nodeValueType.isInstance(value)) {
                continue;
            }
            Object definition = cacheValue.get(value);
            // The definition's own id is checked as well as the node key before its name is used.
            if (itemDefinition.isInstance(definition) && itemId.getInt(definition) == id) {
                return SceneOverlays.clean((String) itemName.get(definition), "Item #" + id);
            }
        }
        return "Item #" + id;
    }
}
