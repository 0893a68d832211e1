/*
 * Holds the renderer's static caches: maps from packed long keys to cached models and integer
 * handles, per-texture handle slots with ages, sprite atlases bucketed by size, and linked lists
 * of faces and triangles indexed by key. Handles are released by collecting them into the shared
 * pendingIds list, passing it to ModelFlusher with a tag, then clearing it. Eviction takes two
 * steps: tick calls evictStale to mark models and queue them on removalQueue, and flushQueue later
 * drains that queue, releases each model's handles once and drops it from modelMap. Static
 * initializers run in textual order, so the first block builds the face arrays before the second
 * block fills the maps and pools.
 */
package unnamed;

import com.solvonex.client.Client;

import it.unimi.dsi.fastutil.ints.Int2ObjectRBTreeMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ModelCache {

	/**
	 * When set, the next tick sweeps at once instead of waiting out the five-second interval, and
	 * also arms flushFloors; tick clears it afterwards.
	 */
	public static boolean pendingFlush = false;

	/**
	 * While set, evictStale queues every model in modelMap with no per-sweep cap; tick clears it
	 * after that sweep.
	 */
	public static boolean forceFlush = false;

	/**
	 * Scratch list shared by every release path, each of which fills it, hands it to ModelFlusher
	 * and clears it; being a plain shared list, two release calls running at once would mix their
	 * handles.
	 */
	private static final IntList pendingIds = new IntArrayList();

    /**
     * Per layer (ModelDefData.viewSize of them) and key, heads of face lists that addPolygon
     * classes as not flat; null while the engine is unsupported or disabled.
     */
    public static CachedFace[][] modelsByLayer = null;

    public static CachedFace[][] overlaysByLayer = null;

	public static Int2ObjectRBTreeMap vboTree = new Int2ObjectRBTreeMap();

    /**
     * Heads of face lists from addPolygonLists with priority 255 or more, indexed by key 0 to 677;
     * roofModels takes the rest.
     */
    public static CachedFace[] wallModels = null;

    public static CachedFace[] roofModels = null;

    /**
     * Triangle lists from addTriangle, split by the same priority 255 threshold as wallModels and
     * roofModels.
     */
    public static ModelPiece[] wallPieces = null;

    public static ModelPiece[] floorPieces = null;

	private static int cacheSize = 0;
	private static final int atlasWidth = 512;

	static {
		// Half the budget, then clamped: a result below 512 drops to 32, not 512, and one above
		// 4096 is cut to 4096; a budget of 3000 gives 1500, a budget of 800 gives 400 and so 32.
		cacheSize = (RenderEngine.cacheBudget / 2);
		if (cacheSize < 512) {
			cacheSize = 32;
		} else if (cacheSize > 4096) {
			cacheSize = 4096;
		}
		// The arrays reflect RenderEngine state at class load; initArrays rebuilds them when
		// called later.
		initArrays();
	}

	/**
	 * Model key to handle, released under ModelFlusher.secondaryTag; releaseModels reads a value
	 * of 0 as no entry.
	 */
	public static final Long2IntMap idByKey;

	/**
	 * Sprite atlases 512 wide for sprites up to 32, 64 and 128 pixels on each side; tryAddModel
	 * picks among them.
	 */
	public static TextureAtlasList smallBucket;
	public static TextureAtlasList mediumBucket;
	public static TextureAtlasList largeBucket;
    public static ObjectList breakQueue;

	/**
	 * Null at class load; buildSprite needs primaryAtlas or secondaryAtlas set first, while
	 * refreshBuckets skips any that are null.
	 */
	public static TextureAtlasList primaryAtlas;

	public static TextureAtlasList secondaryAtlas;

	public static TextureAtlasList tertiaryAtlas;

	/**
	 * Source for nextId, starting at 1048576; resetIdCounter returns it to that value.
	 */
	private static long idCounter;

	public static RenderLayer spriteAtlas;

	/**
	 * RenderBatch entries queued by addSegment and addQuad; refreshAll empties it.
	 */
	public static ObjectList pendingQueue;

	/**
	 * One model per key; a later registerModel replaces the earlier entry, and tick with
	 * flushQueue evicts entries.
	 */
	private static Long2ObjectMap modelMap;

	/**
	 * One floor model per key, keeping the first registered; flushFloors empties it.
	 */
	private static Long2ObjectMap floorMap;

	/**
	 * Key to list of RenderEntity, filled through addToMap; flatShadedMap, overlayMap and
	 * recordMap hold lists of the same kind.
	 */
	public static Long2ObjectMap flatMap;

	public static Long2ObjectMap flatShadedMap;

	public static Long2ObjectMap overlayMap;

	public static Long2ObjectMap recordMap;

	/**
	 * Set by requestFlush; flushFloors does nothing until it is set.
	 */
	private static boolean flushRequested;

	public static long lastSweepTime;

	/**
	 * Milliseconds since a model's lastUpdate after which evictStale treats it as stale; set to
	 * 20000 at load, but tick writes 60000 before each sweep.
	 */
	private static long staleThreshold = 20000;

	/**
	 * Concurrent queue carrying FlushEntry items from evictStale to flushQueue.
	 */
	private static Queue removalQueue;

	public static Long2IntMap primaryIdByKey;

	public static Long2IntMap secondaryIdByKey;

	/**
	 * Handle per texture id, 0 meaning none; textureAge holds a use count when positive and idle
	 * decay passes when negative.
	 */
	public static int[] texturePool;

	public static int[] textureAge;

	private static long lastDecayTime;

	/**
	 * Miss counters for the current and the previous period, 678 slots each, so ids must be 0 to
	 * 677.
	 */
	private static int[] missCounts;
	private static int[] lastMissCounts;

	public static final int MAX_TEXTURES = 256;

	static {
		idByKey = new Long2IntOpenHashMap();
		smallBucket = new TextureAtlasList(atlasWidth, 32);
		mediumBucket = new TextureAtlasList(atlasWidth, 64);
		largeBucket = new TextureAtlasList(atlasWidth, 128);
        breakQueue = new ObjectArrayList();
		primaryAtlas = null;
		secondaryAtlas = null;
		tertiaryAtlas = null;
		idCounter = 1048576;
		spriteAtlas = new RenderLayer(atlasWidth, 16);
		pendingQueue = new ObjectArrayList();
		modelMap = new Long2ObjectOpenHashMap();
		floorMap = new Long2ObjectOpenHashMap();
		flatMap = new Long2ObjectOpenHashMap();
		flatShadedMap = new Long2ObjectOpenHashMap();
		overlayMap = new Long2ObjectOpenHashMap();
		recordMap = new Long2ObjectOpenHashMap();
		flushRequested = false;
		lastSweepTime = 0;
		staleThreshold = 20000;
		removalQueue = new ConcurrentLinkedQueue();
		primaryIdByKey = new Long2IntOpenHashMap();
		secondaryIdByKey = new Long2IntOpenHashMap();
		texturePool = new int[TextureDef.count];
		textureAge = new int[TextureDef.count];
		lastDecayTime = System.currentTimeMillis();
		missCounts = new int[678];
		lastMissCounts = new int[678];
	}

    public static void flushIds(Long2IntMap map, int tag) {
        // Releases every handle in map under tag and empties the map; an empty map sends an empty
        // list.
        pendingIds.addAll(map.values());
        ModelFlusher.flushIds(tag, pendingIds);
        pendingIds.clear();
        map.clear();
    }

    public static void markDirty(int x, int y) {
        ModelRenderer2.dirtyTracker.markDirty(x, y);
	}

    /**
     * Only drops the references; no handle is released here.
     */
    public static void clearModels() {
        modelsByLayer = null;
        overlaysByLayer = null;
        wallModels = null;
        roofModels = null;
        wallPieces = null;
        floorPieces = null;
    }

    public static void initArrays() {
        // The arrays stay null here, so addPolygon, addTriangle and resetSlots throw
        // NullPointerException until a later call builds them.
        if (!RenderEngine.supported || RenderEngine.disabled) {
            clearModels();
            return;
        }
        modelsByLayer = new CachedFace[ModelDefData.viewSize][TextureDef.count];
        overlaysByLayer = new CachedFace[ModelDefData.viewSize][TextureDef.count];
        // Fixed 678 slots, the same size resetSlots and the miss counters use.
        wallModels = new CachedFace[678];
        roofModels = new CachedFace[678];
        wallPieces = new ModelPiece[678];
        floorPieces = new ModelPiece[678];
        for (int i = 0; i < ModelDefData.viewSize; i++) {
            modelsByLayer[i] = new CachedFace[TextureDef.count];
            overlaysByLayer[i] = new CachedFace[TextureDef.count];
        }
	}

	/**
	 * refreshBuckets(false) does nothing, so in effect this only releases the idByKey handles.
	 */
	public static void clearCaches() {
        flushDefaultIds();
		refreshBuckets(false);
	}

	/**
	 * Releases primary, secondary, texture and default handles in that order, each under its own
	 * tag.
	 */
	public static void clearAll() {
        flushPrimaryIds();
		flushSecondaryIds();
        flushTextures();
		clearCaches();
	}

	public static void refreshAll() {
		refreshBuckets(true);
	}

    private static void refreshBuckets(boolean all) {
        // With all false nothing is reset.
        if (all) {
            smallBucket.updateAll(all);
            mediumBucket.updateAll(all);
            largeBucket.updateAll(all);
            spriteAtlas.resetAll(all);
            pendingQueue.clear();
            if (primaryAtlas != null) primaryAtlas.updateAll(all);
            if (secondaryAtlas != null) secondaryAtlas.updateAll(all);
            if (tertiaryAtlas != null) tertiaryAtlas.updateAll(all);
        }
	}

	public static long packKey(int x, int y, int z, int level, long existing) {
		// A positive existing key wins over the packed fields.
		if (existing > 0) {
			return existing;
		}
		// Fields are added, not ORed, and level is not widened first, so a value over 16 bits or a
		// negative one carries into the next field; x=1, y=2, z=3, level=4 gives
		// 0x0001000200030004.
		return ((long) x << 48) + ((long) y << 32) + ((long) z << 16) + (level << 0);
	}

	public static void flushDefaultIds() {
        flushIds(idByKey, ModelFlusher.secondaryTag);
	}

	public static void releaseModels(LongList keys) {
		for (int i = 0; i < keys.size(); i++) {
			long key = keys.getLong(i);
			// Keys without an entry read as 0 and are skipped; all found handles go out in one
			// batch below.
			int id = idByKey.get(key);
			if (id != 0) {
				idByKey.remove(key);
				pendingIds.add(id);
			}
		}
        ModelFlusher.flushIds(ModelFlusher.secondaryTag, pendingIds);
        pendingIds.clear();
	}

	public static boolean tryAddModel(long key, int x, int y, int z, int width, int height, Sprite sprite) {
		// one specific 88x60 sprite is never placed in an atlas
		if (width == 88 && height == 60 && key == 8992214652205303814L) {
			return false;
		}
		TextureAtlasList atlas = null;
		// Both sides must fit a bucket: 40x20 goes to the 64 bucket, 100x30 to the 128 bucket, and
		// anything over 128 on either side gets no atlas and returns false.
		if (width <= 32 && height <= 32) {
			atlas = smallBucket;
		} else if (width <= 64 && height <= 64) {
			atlas = mediumBucket;
		} else if (width <= 128 && height <= 128) {
			atlas = largeBucket;
		}
		if (atlas == null) {
			return false;
		}
		return atlas.addSprite(key, x, y, z, width, height, sprite);
	}

	public static long nextId() {
		return idCounter++;
	}

	public static void resetIdCounter() {
		idCounter = 1048576;
	}

	public static void addSegment(long key, int p1, int p2, int p3, int p4, byte[] data, int p5, int p6, SpriteFont font, boolean flag, ClipRect clip) {
		// -1 marks a failed allocation and nothing is queued; otherwise BatchEncoder splits the
		// packed index into atlas and sprite parts.
		long index = spriteAtlas.allocateSegment(key, data, p5, p6, flag);
		if (index != -1L) {
			pendingQueue.add(new RenderBatch(p3, p4, p1, p2, key, BatchEncoder.getAtlasIndex(index), BatchEncoder.getSpriteIndex(index), p5, p6, clip));
		}
	}

	public static void addQuad(long key, int p1, int p2, int p3, int p4, int p5, int p6, ClipRect clip) {
		long index = spriteAtlas.allocateQuad(key);
		if (index != -1L) {
			// Argument order differs from addSegment: p6 takes the slot p4 fills there, and p4, p5
			// take the slots p5, p6 fill there.
			pendingQueue.add(new RenderBatch(p3, p6, p1, p2, key, BatchEncoder.getAtlasIndex(index), BatchEncoder.getSpriteIndex(index), p4, p5, clip));
		}
	}

	public static void registerModel(long key, CachedModel model) {
		// put stores the new model before the duplicate is logged; the replaced model's handles
		// are not released here.
		CachedModel replaced = (CachedModel) modelMap.put(key, model);
		if (replaced != null) {
			System.err.println("[Cache]: duplicate model vbo: " + model.getX() + ", " + model.getY() + ", " + model.getKey() + "");
		}
	}

	public static Long2ObjectMap getModelMap() {
		return modelMap;
	}

	public static void registerFloor(long key, CachedModel model) {
		// On a duplicate the existing floor stays and the new model is not stored.
		if (floorMap.get(key) == null) {
			floorMap.put(key, model);
		} else {
			System.err.println("[Cache]: duplicate floor vbo: " + model.getX() + ", " + model.getY() + ", " + model.getKey() + "");
		}
	}

	public static Long2ObjectMap getFloorMap() {
		return floorMap;
	}

	private static void addWithMap(long key, CachedModel model, Long2ObjectMap map) {
		// Zero position and parameters, unit scales and no clip rect.
		addSimple(key, 0, 0, 0, 0, 0, 0, model, map);
	}

	private static void addSimple(long key, int p1, int p2, int p3, int p4, int p5, int p6, CachedModel model, Long2ObjectMap map) {
		addToMap(key, p1, p2, p3, p4, p5, p6, model, map, 0, 1.0f, 1.0f, 1.0f, null);
	}

	private static void addToMap(long key, float x, float y, float z, int p1, int p2, int p3, CachedModel model, Long2ObjectMap map, int p4, float f1, float f2, float f3, ClipRect clip) {
		RenderEntity entry = new RenderEntity(x, y, z, p1, p2, p3, model, p4, f1, f2, f3, clip);
		// Lists are created on first use, and each call appends, so one key collects entities in
		// insertion order.
		ObjectList list = (ObjectList) map.get(key);
		if (list == null) {
			list = new ObjectArrayList();
			map.put(key, list);
		}
		list.add(entry);
	}

    public static void addFlat(long key, float x, float y, float z, int p1, int p2, int p3, CachedModel model, float f1, float f2, float f3) {
		// Models whose hasNormals is false go to flatShadedMap, the rest to flatMap; addFlatShaded
		// differs only in passing a clip rect.
		addToMap(key, x, y, z, p1, p2, p3, model, !model.hasNormals ? flatShadedMap : flatMap, 0, f1, f2, f3, null);
	}

	public static void addFlatShaded(long key, float x, float y, float z, int p1, int p2, int p3, CachedModel model, float f1, float f2, float f3, ClipRect clip) {
		addToMap(key, x, y, z, p1, p2, p3, model, !model.hasNormals ? flatShadedMap : flatMap, 0, f1, f2, f3, clip);
	}

	public static void addOverlay(long key, int p1, int p2, int p3, int p4, int p5, int p6, CachedModel model, float f1, float f2, float f3) {
		addToMap(key, p1, p2, p3, p4, p5, p6, model, overlayMap, 0, f1, f2, f3, null);
	}

	public static void markInteractive(long key) {
		CachedModel model = (CachedModel) modelMap.get(key);
		if (model != null) {
			// The next sweep in evictStale queues this model whatever its age or distance.
			model.evictRequested = true;
		}
	}

	public static void addRecord(long key, CachedModel model) {
		addWithMap(key, model, recordMap);
	}

	public static void flushFloors() {
		if (!flushRequested) {
			return;
		}
		flushRequested = false;
		ModelRenderer2.renderer.flush();
		for (Iterator iter = floorMap.values().iterator(); iter.hasNext();) {
			CachedModel model = (CachedModel) iter.next();
			// The released flag stops a handle being sent twice when the same model also goes
			// through flushQueue.
			if (model.released) {
				continue;
			}
			model.released = true;
			// A zero handle means none was allocated, so it is skipped.
			if (model.getVertexHandle() != 0) pendingIds.add(model.getVertexHandle());
			if (model.getColorHandle() != 0) pendingIds.add(model.getColorHandle());
			if (model.getUvHandle() != 0) pendingIds.add(model.getUvHandle());
		}
		ModelFlusher.flushAll(pendingIds);
		pendingIds.clear();
		// Every floor is dropped, including ones already released before this call.
		floorMap.clear();
	}

	public static void requestFlush() {
		flushRequested = true;
	}

	public static void flushQueue() {
        FlushEntry entry;
		// poll returns null once empty, so this drains every entry present, including ones other
		// threads add while it runs.
		while ((entry = (FlushEntry) removalQueue.poll()) != null) {
			try {
				CachedModel model = (CachedModel) entry.getModel();
				if (model != null && !model.released) {
					model.released = true;
					if (model.getVertexHandle() != 0) pendingIds.add(model.getVertexHandle());
					if (model.getColorHandle() != 0) pendingIds.add(model.getColorHandle());
					if (model.getUvHandle() != 0) pendingIds.add(model.getUvHandle());
				}
				long key = entry.getKey();
				// Removal goes by key, so if registerModel has since put a newer model under the
				// same key, that newer model leaves the map too.
				modelMap.remove(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ModelFlusher.flushAll(pendingIds);
        pendingIds.clear();
	}

	private static void evictStale(long now, ObjectSet entries) {
		Iterator iter = entries.iterator();
		int drained = 0;
		int perTickLimit = 1000;
		while (iter.hasNext()) {
			Long2ObjectMap.Entry e = (Long2ObjectMap.Entry) iter.next();
			long key = e.getLongKey();
			CachedModel model = (CachedModel) e.getValue();
			// Queued when forced, when markInteractive asked for it, when idle longer than
			// staleThreshold, or when Client.distanceTo reports more than 60.
			if (forceFlush || model.evictRequested || now - model.lastUpdate > staleThreshold || Client.distanceTo(model.getX(), model.getY()) > 60) {
				model.stale = true;
				// The model stays in modelMap until flushQueue runs, so a later sweep may queue it
				// again; the released check there absorbs that.
				removalQueue.add(new FlushEntry(key, model));
				// The post-increment breaks after the 1001st queued model: with 1500 stale, 1001
				// are queued and the rest wait for the next sweep.
				if (!forceFlush && drained++ >= perTickLimit) {
					break;
				}
			}
		}
	}

	public static void tick() {
		// Nothing is swept unless Client.gameState is 2.
		if (Client.gameState != 2) {
			return;
		}
		long now = System.currentTimeMillis();
		staleThreshold = 60000;
		// With the last sweep at 10000 ms, a tick at 14000 does nothing and one at 15001 sweeps,
		// unless pendingFlush forces it earlier.
		if (now - lastSweepTime > 5000 || pendingFlush) {
			if (pendingFlush) {
				requestFlush();
			}
			ObjectSet entries = modelMap.long2ObjectEntrySet();
			evictStale(now, entries);
			lastSweepTime = now;
			pendingFlush = false;
			forceFlush = false;
		}
	}

	public static void flushPrimaryIds() {
        flushIds(primaryIdByKey, ModelFlusher.tertiaryTag);
	}

	public static long packIdKey(int id, int p1, int p2) {
		// p2 goes up one bit, id to bit 32 and p1 to bit 60, added together; id=5, p1=1, p2=3
		// gives 0x1000000500000006.
		return ((long) p2 << 1) + ((long) p1 << 60) + ((long) id << 32);
	}

	public static void flushSecondaryIds() {
        flushIds(secondaryIdByKey, ModelFlusher.quaternaryTag);
	}

	public static void flushTextures() {
		// Every slot and age is zeroed, while only non-zero handles are sent for release.
		for (int i = 0; i < texturePool.length; i++) {
			if (texturePool[i] != 0) {
				pendingIds.add(texturePool[i]);
			}
			texturePool[i] = 0;
			textureAge[i] = 0;
		}
		ModelFlusher.flushIds(ModelFlusher.primaryTag, pendingIds);
        pendingIds.clear();
	}

	public static void decayTextures() {
		// Runs at most once a second and skips the rest when called sooner.
		if (System.currentTimeMillis() - lastDecayTime < 1000) {
			return;
		}
		lastDecayTime = System.currentTimeMillis();
		for (int i = 0; i < texturePool.length; i++) {
			// A slot is freed once its age is -30 or less; after a load sets age 1, the passes
			// read 1, 0, -1 and so on, so the release comes on about the 32nd pass without use.
			if (texturePool[i] != 0 && textureAge[i] <= -30) {
				pendingIds.add(texturePool[i]);
				texturePool[i] = 0;
			}
			// Any use since the last pass resets the age to 0; otherwise idleness deepens by one,
			// and a freed slot keeps counting down until loadTexture sets it to 1.
			if (textureAge[i] > 0) {
				textureAge[i] = 0;
			} else {
				textureAge[i]--;
			}
		}
        ModelFlusher.flushIds(ModelFlusher.primaryTag, pendingIds);
        pendingIds.clear();
	}

	public static int loadTexture(int id, boolean param) {
		// Ids past the pool return 0 without touching ages.
		if (id >= texturePool.length) return 0;
        int textureId = texturePool[id];
		boolean reuse = true;
		// Rebuilt when the slot is empty or ModelRenderer2 reports the id pending.
		if (textureId == 0 || ModelRenderer2.isPending(id)) {
			reuse = false;
            TextureDef def = TextureDef.get(id);
			int[] palette = ColorTable.getPalette(id);
			// Missing data returns 0 and leaves the slot as it was.
			if (palette == null || def == null) return 0;
			int opacity = def.tinted ? 0 : 255;
			// The second assignment leaves opacity at 255 whatever def.tinted is.
			opacity = 255;
			// An existing handle is blended in place; an empty slot gets a fresh render.
			if (textureId != 0 && ModelRenderer2.isPending(id)) {
				textureId = ModelRenderer2.blendTexture(true, textureId, palette, def.origins, def.frameCount, opacity, true, id);
			} else {
				textureId = ModelRenderer2.renderTexture(palette, def.origins, def.frameCount, opacity, true, id);
			}
			texturePool[id] = textureId;
		}
		// A negative age means idle passes, so a use restarts the count at 1; otherwise uses pile
		// up until the next decay pass.
		if (textureAge[id] < 0) {
			textureAge[id] = 1;
		} else {
			textureAge[id]++;
		}
		// Unless Client.suppressErrors is set, every call writes this line, including successful
		// ones.
		if (!Client.suppressErrors) RenderEngine.errorLog().logError("error in loadTexture(" + textureId + ", " + id + ", " + reuse + ")");
		return textureId;
	}

	public static boolean drawTexture(TextureRequest req) {
		int[] palette = ColorTable.getPalette(req.getTextureId());
		// No palette means nothing is drawn and false is returned.
		if (palette == null) {
			return false;
		}
		req.getAtlas().addSprite(req.getTextureId(), palette, 255, req.getOpacity(), req.getAtlasIndex(), true, true, req.getTextureId(), req.getSpriteIndex());
		return true;
	}

    public static RenderLayer buildSprite(boolean front, IntList ids) {
		int width = 128;
		int height = 128;
		if (front) {
            // Both paths ask for a 128x128 sprite; front picks primaryAtlas, otherwise
            // secondaryAtlas, and either must already be non-null.
            return primaryAtlas.allocate(width, height, front, ids);
        }
        return secondaryAtlas.allocate(width, height, front, ids);
	}

	public static void countMiss(int id) {
		// id must be 0 to 677 or this throws ArrayIndexOutOfBoundsException.
		missCounts[id]++;
	}

	public static void rotateMissCounts() {
		for (int i = 0; i < missCounts.length; i++) {
			// Copies each count before zeroing, so wasMissedRecently reads the finished period.
			lastMissCounts[i] = missCounts[i];
			missCounts[i] = 0;
		}
	}

	public static boolean wasMissedRecently(int id) {
		int misses = lastMissCounts[id];
		// More than 256 misses in the last period: 257 gives true, 256 false.
		return misses > 256;
	}

	public static void resetSlots() {
		for (int i = 0; i < 678; i++) {
			// Only layer 0 of the layered arrays is cleared; this needs the arrays built and
			// TextureDef.count of at least 678.
			for (int layer = 0; layer < 1; layer++) {
				modelsByLayer[layer][i] = null;
				overlaysByLayer[layer][i] = null;
			}
			wallModels[i] = null;
			roofModels[i] = null;
			wallPieces[i] = null;
			floorPieces[i] = null;
		}
	}

	public static void addTriangle(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float shade0, float shade1, float shade2, int color0, int color1, int color2, int alpha0, int alpha1, int alpha2) {
		ModelPiece piece = new ModelPiece(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, shade0, shade1, shade2, color0, color1, color2, alpha0, alpha1, alpha2);
		// Priority 255 or more goes to wallPieces, the rest to floorPieces; each piece is pushed
		// on the front, so lists read newest first.
		if (piece.priority >= 255) {
			ModelPiece previous = wallPieces[key];
			piece.next = previous;
			wallPieces[key] = piece;
		} else {
			ModelPiece previous = floorPieces[key];
			piece.next = previous;
			floorPieces[key] = piece;
		}
	}

    public static void addFace(float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor, int flags) {
		addFaceRaw(0, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor, flags);
	}

	public static void addFaceRaw(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor, int flags) {
		addPolygon(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor, -1000f, 0, 0, 0, 0, 0, flags);
	}

	public static void addPolygon(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor, float w0, float w1, float w2, float w3, float w4, float w5, int flags) {
		// Flat when fillColor is under 255, when key is dimLimit or more and has a TextureDef, or
		// when key is between 1 and dimLimit - 1; key 0 with fillColor 255 or more is not flat.
		boolean flat = fillColor < 255;
        TextureDef def = TextureDef.get(key);
		flat |= key >= ColorTable.dimLimit && def != null;
		flat |= key < ColorTable.dimLimit && key > 0;
		// Key 34 scales w3 to w5 by a triangle wave: with frameCount 10 and (ms / 50) % 10 = 7,
		// phase is 0.7, folds to 0.3, and the weights are multiplied by 0.7, so the factor stays
		// between 0.5 and 1.
		if (key == 34 && def != null) {
			int period = 50;
			int frames = def.frameCount;
			// The long division and modulo give an integer frame, so a frameCount of 0 throws
			// ArithmeticException.
			float phase = System.currentTimeMillis() / period % def.frameCount;
			phase /= frames;
			if (phase > 0.5f) {
				phase = 1f - phase;
			}
			w3 *= 1f - phase;
			w4 *= 1f - phase;
			w5 *= 1f - phase;
		}
        CachedFace face;
		// A w0 of -1000 marks a face without weights and selects the shorter constructor.
		if (w0 != -1000) {
			face = new CachedFace(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor, w0, w1, w2, w3, w4, w5);
		} else {
			face = new CachedFace(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor);
		}
		if (!flat) {
			// flags picks the layer and must be below ModelDefData.viewSize.
			CachedFace previous = modelsByLayer[flags][key];
			face.next = previous;
			modelsByLayer[flags][key] = face;
		} else {
			CachedFace previous = overlaysByLayer[flags][key];
			face.next = previous;
			overlaysByLayer[flags][key] = face;
		}
	}

	private static float maxOf(Float... values) {
		// The maximum starts at 0, so no arguments or only negative ones give 0, and a null
		// element throws on unboxing.
		float max = 0;
		Float[] all;
		int len = (all = values).length;
		for (int i = 0; i < len; i++) {
			float value = (Float) all[i];
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	public static void addPolygonLists(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor, float w0, float w1, float w2, float w3, float w4, float w5, int flags) {
        CachedFace face;
		if (w0 != -1000) {
			face = new CachedFace(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor, w0, w1, w2, w3, w4, w5);
		} else {
			face = new CachedFace(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor);
		}
		// Priority 255 or more goes to wallModels, the rest to roofModels, each pushed on the
		// front of its list.
		if (face.priority >= 255) {
			CachedFace previous = wallModels[key];
			face.next = previous;
			wallModels[key] = face;
		} else {
			CachedFace previous = roofModels[key];
			face.next = previous;
			roofModels[key] = face;
		}
	}

    public static void addPolygonSimple(int key, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, int faceType, int color, int alpha, int fillColor, int flags) {
		// Passes -1000 as w0 so addPolygonLists builds a face without weights.
		addPolygonLists(key, x0, y0, z0, x1, y1, z1, x2, y2, z2, faceType, color, alpha, fillColor, -1000, 0, 0, 0, 0, 0, flags);
	}

}
