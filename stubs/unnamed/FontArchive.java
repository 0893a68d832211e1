// Stands in for the game cache's font archive: SpriteFont files ("<name>.dat" and "index.dat") drawn at start-up
// from the JDK's sans-serif font, one full-height cell per character 0-255, baseline at the cell's ascent.
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class FontArchive extends Archive {
    private final Map<String, byte[]> files = new HashMap<>();
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();

    /** Each font is "name:style:size", e.g. "bold:1:13". */
    public FontArchive(String... fonts) {
        for (String font : fonts) {
            String[] part = font.split(":");
            add(part[0], new Font(Font.SANS_SERIF, Integer.parseInt(part[1]), Integer.parseInt(part[2])));
        }
    }

    @Override
    public byte[] getFile(String name) {
        return name.equals("index.dat") ? index.toByteArray() : files.get(name);
    }

    private void add(String name, Font font) {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = image.createGraphics().getFontMetrics(font);
        int height = metrics.getAscent() + metrics.getDescent();
        ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
        // The first font adds a 4-byte header, then each font adds one byte and 256 seven-byte
        // records, and its .dat opens with its record offset past that header: 0 for the first
        // font and 1 + 256 * 7 = 1793 for the second.
        if (index.size() == 0) {
            index.writeBytes(new byte[4]);
        }
        int start = index.size() - 4;
        glyphs.write(start >> 8);
        glyphs.write(start);
        index.write(0);
        for (int c = 0; c < 256; c++) {
            int width = c < 32 || c == 127 || !font.canDisplay(c) ? 0 : metrics.charWidth(c);
            int cell = width == 0 ? 0 : height;
            index.write(0);
            index.write(metrics.getDescent());
            index.write(width >> 8);
            index.write(width);
            index.write(cell >> 8);
            index.write(cell);
            index.write(0);
            if (width == 0) {
                continue;
            }
            BufferedImage glyph = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = glyph.createGraphics();
            g.setFont(font);
            g.drawString(String.valueOf((char) c), 0, metrics.getAscent());
            g.dispose();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    glyphs.write(glyph.getRGB(x, y) >>> 24 > 110 ? 1 : 0);
                }
            }
        }
        files.put(name + ".dat", glyphs.toByteArray());
    }
}
