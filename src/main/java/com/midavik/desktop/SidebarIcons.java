/*
 * Loads a fixed list of PNG icons from class-path resources once, when the class is initialised,
 * and redraws each onto a transparent 24x24 image that callers fetch by name. A missing or
 * unreadable image aborts class initialisation.
 */
package com.midavik.desktop;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

final class SidebarIcons {
    private static final Map<String, Icon> ICONS = new HashMap<>();

    static {
        for (String name : new String[]{"gear", "performance", "screenshots", "notifications",
                "overlays", "inventorytags", "npcindicators", "grounditems",
                "tilemarkers", "bosstimers", "collapse"}) {
            String resource = "runescape-sidebar/" + name + ".png";
            try (InputStream in = SidebarIcons.class.getResourceAsStream(resource)) {
                if (in == null) throw new IOException("Missing game icon: " + name);
                BufferedImage source = ImageIO.read(in);
                if (source == null) throw new IOException("Invalid game icon: " + name);
                // Shrink oversized icons to fit, centred on a transparent 24x24 square.
                double scale = Math.min(1.0, 24.0 / Math.max(source.getWidth(), source.getHeight()));
                // The floor of 1 stops very thin images from rounding to zero width or height.
                int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
                int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
                BufferedImage icon = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = icon.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(source, (24 - width) / 2, (24 - height) / 2, width, height, null);
                g.dispose();
                ICONS.put(name, new ImageIcon(icon));
            } catch (IOException ex) { throw new ExceptionInInitializerError(ex); }
        }
    }

    /**
     * Returns null for any name not in the list above.
     */
    static Icon get(String name) { return ICONS.get(name); }

    private SidebarIcons() {}
}
