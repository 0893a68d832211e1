package com.midavik.desktop;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.List;

/**
 * Holds the latest captured scene frame and paints its labels and tile outlines. Shared state is
 * volatile, and methods copy it into a local once before use so one call sees a single snapshot.
 */
final class SceneOverlays implements AutoCloseable
{
	static final Font FONT = new Font("SansSerif", Font.BOLD, 12);
	static final BasicStroke OUTLINE = new BasicStroke(1.4F);
	static final Color LABEL_BACKGROUND = new Color(12, 15, 20, 185);
	static final Color[] COLORS = {
		new Color(70, 220, 255),
		new Color(255, 220, 90),
		new Color(130, 240, 150),
		new Color(245, 140, 220)
	};

	private final Settings settings;
	private NativeSceneReader reader;
	private volatile Config config;
	private volatile SceneEvents.Frame frame;
	private volatile String failure;
	private volatile boolean closed;
	private volatile SceneEvents.Location location;
	private volatile long captures;
	private volatile long totalNanos;
	private volatile long maxNanos;

	SceneOverlays(Settings settings)
	{
		this.settings = settings;
		// Runs before the reader is built, so config is set even when reader construction fails.
		configure();
		try
		{
			reader = new NativeSceneReader();
		}
		catch (ReflectiveOperationException | RuntimeException | LinkageError exception)
		{
			// A construction failure turns overlays off: wanted() stays false and status() reports
			// it, since nothing in this class clears failure.
			failure = exception.getClass().getSimpleName() + ": " + exception.getMessage();
		}
	}

	/** Rebuilds the settings snapshot and drops the current frame. */
	void configure()
	{
		config = new Config(settings);
		frame = null;
		location = null;
	}

	boolean wanted()
	{
		Config config = this.config;
		return !closed && failure == null && (config.npcs || config.items || config.tileMarkers);
	}

	void beginFrame()
	{
		// The previous frame is always dropped; the last location survives unless the reader is
		// missing or not ready.
		frame = null;
		try
		{
			if (reader == null || !reader.ready())
			{
				location = null;
			}
		}
		catch (IllegalAccessException exception)
		{
			location = null;
		}
	}

	void capture(Image acceleratedImage, int originX, int originY)
	{
		if (!wanted() || reader == null)
		{
			return;
		}
		long started = System.nanoTime();
		try
		{
			if (reader.matches(acceleratedImage))
			{
				// If configure() or close() ran during the read, the result was built with stale
				// settings and is discarded.
				Config snapshot = config;
				SceneEvents.Frame read = reader.read(acceleratedImage, originX, originY, snapshot);
				if (config == snapshot && !closed)
				{
					frame = read;
					location = read == null ? null : read.location;
				}
				// Timing covers only images the reader accepted, including reads whose result was
				// discarded.
				captures++;
				long elapsed = System.nanoTime() - started;
				totalNanos += elapsed;
				maxNanos = Math.max(maxNanos, elapsed);
			}
		}
		catch (ReflectiveOperationException | RuntimeException | LinkageError exception)
		{
			failure = exception.getClass().getSimpleName();
			frame = null;
			location = null;
		}
	}

	String status()
	{
		if (closed)
		{
			return "Closed";
		}
		if (failure != null)
		{
			return "Scene overlays unavailable: " + failure;
		}
		if (!wanted())
		{
			return "Disabled";
		}
		SceneEvents.Frame snapshot = frame;
		return snapshot == null ? "Waiting for a visible software scene"
			: snapshot.npcs + " NPC labels / " + snapshot.items + " item stacks" + (snapshot.limited ? " (display limit)" : "");
	}

	SceneEvents.Frame snapshot()
	{
		return frame;
	}

	SceneEvents.Location tileLocation()
	{
		SceneEvents.Location snapshot = location;
		// A location older than 250 ms (250_000_000 ns) is treated as absent.
		return wanted() && config.tileMarkers && snapshot != null
			&& System.nanoTime() - snapshot.nanos <= 250_000_000L ? snapshot : null;
	}

	String markCurrentTile()
	{
		if (closed || !config.tileMarkers)
		{
			return "Enable Tile Markers first.";
		}
		if (reader == null || reader.tileFailure() != null)
		{
			return "Tile coordinate hooks unavailable.";
		}
		SceneEvents.Location value = tileLocation();
		try
		{
			if (value == null || !reader.ready())
			{
				return "Wait for a loaded software scene. Instances are unsupported.";
			}
			boolean added = TileMarkers.add(settings,
				new TileMarkers.Point(value.worldX, value.worldY, value.plane));
			// Rebuilding the config reloads the marks list so the new tile is drawn, and also
			// clears the current frame.
			configure();
			return added ? "Marked tile " + value.worldX + ", " + value.worldY
				+ " (plane " + value.plane + ")."
				: "This tile is already marked.";
		}
		catch (IOException | IllegalAccessException exception)
		{
			return "Could not mark tile: " + exception.getMessage();
		}
	}

	long captures()
	{
		return captures;
	}

	double averageMicros()
	{
		// Example: 3_000_000 ns over 1000 captures gives 3.0 microseconds.
		return captures == 0 ? 0.0 : totalNanos / (captures * 1000.0);
	}

	double maxMicros()
	{
		return maxNanos / 1000.0;
	}

	void paint(Graphics2D graphics, int width, int height)
	{
		SceneEvents.Frame snapshot = frame;
		Config config = this.config;
		if (!wanted() || snapshot == null || System.nanoTime() - snapshot.nanos > 250_000_000L)
		{
			return;
		}
		Graphics2D g = (Graphics2D) graphics.create();
		try
		{
			// Clip is the captured scene rectangle cut to this component's size.
			Area canvasClip = new Area(new Rectangle(snapshot.x, snapshot.y,
				Math.min(snapshot.width, width - snapshot.x), Math.min(snapshot.height, height - snapshot.y)));
			// On scenes wider than 600 px, three fixed regions are cut out: top-right 260x210,
			// bottom-right 260x360 and bottom-left 525x180. Nothing is drawn there.
			if (snapshot.width > 600)
			{
				canvasClip.subtract(new Area(new Rectangle(width - 260, 0, 260, 210)));
				canvasClip.subtract(new Area(new Rectangle(width - 260, height - 360, 260, 360)));
				canvasClip.subtract(new Area(new Rectangle(0, height - 180, 525, 180)));
			}
			g.clip(canvasClip);
			g.setFont(config.labelFont);
			g.setStroke(OUTLINE);
			if (config.tileMarkers && !snapshot.tiles.isEmpty())
			{
				Path2D path = new Path2D.Float();
				for (SceneEvents.Tile tile : snapshot.tiles)
				{
					path.reset();
					path.moveTo(tile.x(0), tile.y(0));
					for (int index = 1; index < 4; index++)
					{
						path.lineTo(tile.x(index), tile.y(index));
					}
					path.closePath();
					if (config.tileFill)
					{
						g.setColor(config.tileFillColor);
						g.fill(path);
					}
					g.setColor(config.tileColor);
					g.draw(path);
				}
			}
			for (SceneEvents.Marker marker : snapshot.markers)
			{
				// && binds tighter than ||, so NPC markers are skipped when NPCs are off and item
				// markers when items are off.
				if (marker.npc && !config.npcs || !marker.npc && !config.items)
				{
					continue;
				}
				Color color = marker.npc ? config.npcColor : config.itemColor;
				if (marker.npc && config.tiles && marker.hasTile())
				{
					g.setColor(color);
					for (int edge = 0; edge < 4; edge++)
					{
						// (edge + 1) & 3 wraps corner 3 back to 0, closing the quad.
						g.drawLine(marker.tileX(edge), marker.tileY(edge),
							marker.tileX((edge + 1) & 3), marker.tileY((edge + 1) & 3));
					}
				}
				if (marker.npc && !config.labels)
				{
					continue;
				}
				// Only item stacks with a quantity other than 1 get a suffix, e.g. "Coins x250".
				String text = marker.name
					+ (marker.npc || marker.quantity == 1 ? "" : " x" + marker.quantity)
					+ (config.showIds ? " [" + marker.id + "]" : "");
				FontMetrics metrics = g.getFontMetrics();
				int labelWidth = metrics.stringWidth(text);
				// Text is centred on marker.x; marker.y is the baseline.
				int labelX = marker.x - labelWidth / 2;
				Composite previousComposite = g.getComposite();
				g.setComposite(config.labelAlpha);
				if (config.background)
				{
					g.setColor(LABEL_BACKGROUND);
					g.fillRoundRect(labelX - 3, marker.y - metrics.getAscent() - 2,
						labelWidth + 6, metrics.getHeight() + 3, 5, 5);
				}
				// A black copy 1 px down-right acts as a shadow under the coloured text.
				g.setColor(Color.BLACK);
				g.drawString(text, labelX + 1, marker.y + 1);
				g.setColor(color);
				g.drawString(text, labelX, marker.y);
				// The label alpha is restored so the next marker's tile outline is drawn opaque.
				g.setComposite(previousComposite);
			}
		}
		finally
		{
			g.dispose();
		}
	}

	/**
	 * Drops <...> tags and control characters and keeps at most 48 characters. Null, empty, the
	 * literal "null", or nothing left after cleaning gives the fallback. Example: "<b>Goblin</b>"
	 * becomes "Goblin".
	 */
	static String clean(String value, String fallback)
	{
		if (value == null || value.isEmpty() || value.equalsIgnoreCase("null"))
		{
			return fallback;
		}
		StringBuilder out = new StringBuilder();
		boolean tag = false;
		for (int index = 0; index < value.length() && out.length() < 48; index++)
		{
			char character = value.charAt(index);
			if (character == '<')
			{
				tag = true;
			}
			else if (character == '>')
			{
				tag = false;
			}
			else if (!tag && !Character.isISOControl(character))
			{
				out.append(character);
			}
		}
		String cleaned = out.toString().trim();
		return cleaned.isEmpty() ? fallback : cleaned;
	}

	@Override
	public void close()
	{
		// closed is set first so a capture still in progress sees it and does not publish its
		// frame.
		closed = true;
		frame = null;
		location = null;
		reader = null;
	}

	static final class Config
	{
		final boolean npcs;
		final boolean items;
		final boolean labels;
		final boolean tiles;
		final int distance;
		final int minQuantity;
		final Color npcColor;
		final Color itemColor;
		final SceneFilter npcFilter;
		final SceneFilter itemFilter;
		final SceneFilter npcHidden;
		final SceneFilter itemHidden;
		final boolean showIds;
		final boolean background;
		final Font labelFont;
		final AlphaComposite labelAlpha;
		final boolean tileMarkers;
		final boolean tileFill;
		final Color tileColor;
		final Color tileFillColor;
		final List<TileMarkers.Point> marks;

		Config(Settings settings)
		{
			npcs = settings.bool("plugin.npcindicators", false);
			items = settings.bool("plugin.grounditems", false);
			labels = settings.bool("npc.labels", true);
			tiles = settings.bool("npc.tiles", true);
			distance = StageTwo.number(settings, "scene.distance", 12, 4, 24);
			minQuantity = StageTwo.number(settings, "ground.quantity", 1, 1, Integer.MAX_VALUE);
			npcColor = COLORS[StageTwo.number(settings, "npc.color", 0, 0, COLORS.length - 1)];
			itemColor = COLORS[StageTwo.number(settings, "ground.color", 1, 0, COLORS.length - 1)];
			npcFilter = new SceneFilter(settings.get("npc.filter", ""));
			itemFilter = new SceneFilter(settings.get("ground.filter", ""));
			npcHidden = new SceneFilter(settings.get("npc.hidden", ""));
			itemHidden = new SceneFilter(settings.get("ground.hidden", ""));
			showIds = settings.bool("scene.labels.ids", false);
			background = settings.bool("scene.labels.background", false);
			labelFont = FONT.deriveFont((float) StageTwo.number(settings, "scene.labels.size", 12, 10, 18));
			labelAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				StageTwo.number(settings, "scene.labels.opacity", 100, 20, 100) / 100.0F);
			tileMarkers = settings.bool("plugin.tilemarkers", false);
			tileFill = settings.bool("tiles.fill", true);
			tileColor = COLORS[StageTwo.number(settings, "tiles.color", 2, 0, COLORS.length - 1)];
			// Fill uses the outline colour at alpha 35 of 255.
			tileFillColor = new Color(tileColor.getRed(), tileColor.getGreen(),
				tileColor.getBlue(), 35);
			marks = TileMarkers.load(settings);
		}

		boolean match(boolean npc, int id, String name)
		{
			SceneFilter show = npc ? npcFilter : itemFilter;
			SceneFilter hide = npc ? npcHidden : itemHidden;
			// Hide always wins over Show; an empty Show list lets everything through.
			return !hide.matches(id, name) && (show.empty() || show.matches(id, name));
		}
	}
}
