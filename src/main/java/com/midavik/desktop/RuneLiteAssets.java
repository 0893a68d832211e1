/*
 * Loads a fixed set of PNG icons from the classpath once, during class initialisation, into a
 * static map keyed by name. For "star" and "switch" it also stores a greyed and darkened "-off"
 * variant, and the switch variant is also mirrored horizontally. get is a plain lookup. nav tries
 * SidebarIcons first, then this map with the image scaled to fit 24 pixels, and finally a
 * DesktopPanel.Glyph.
 */
package com.midavik.desktop;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

final class RuneLiteAssets {
    private static final Map<String, Icon> ICONS = new HashMap<>();
    static {
        for (String name : new String[] {"gear", "back", "star", "switch",
                "search", "xptracker", "loottracker", "notes", "calculator"}) {
            try (InputStream stream = RuneLiteAssets.class
                    .getResourceAsStream("runelite/" + name + ".png")) {
                // A missing resource is turned into an IOException, which is wrapped in
                // ExceptionInInitializerError below. One absent file therefore makes the class
                // fail to initialise, and any later use throws NoClassDefFoundError.
                if (stream == null) throw new IOException("Missing UI asset: " + name);
                BufferedImage image = ImageIO.read(stream);
                ICONS.put(name, new ImageIcon(image));
                if (name.equals("star") || name.equals("switch")) {
                    Image disabled = GrayFilter.createDisabledImage(image);
                    // GrayFilter returns a plain Image, and RescaleOp needs a BufferedImage, so
                    // the grey image is drawn into an ARGB copy first.
                    BufferedImage copy = new BufferedImage(image.getWidth(),
                            image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = copy.createGraphics();
                    g.drawImage(disabled, 0, 0, null);
                    g.dispose();
                    // RescaleOp multiplies R, G and B by mute, leaves alpha unchanged at 1 and
                    // adds zero offsets. For example, a channel value of 200 becomes 154 for the
                    // star and 122 for the switch.
                    float mute = name.equals("star") ? .77f : .61f;
                    BufferedImage desaturated = new RescaleOp(
                            new float[] {mute, mute, mute, 1f}, new float[4], null)
                            .filter(copy, null);
                    if (name.equals("switch")) {
                        BufferedImage flipped = new BufferedImage(desaturated.getWidth(),
                                desaturated.getHeight(), BufferedImage.TYPE_INT_ARGB);
                        Graphics2D flip = flipped.createGraphics();
                        // Drawing from x = width with a negative width mirrors the image left to
                        // right.
                        flip.drawImage(desaturated, desaturated.getWidth(), 0,
                                -desaturated.getWidth(), desaturated.getHeight(), null);
                        flip.dispose();
                        desaturated = flipped;
                    }
                    ICONS.put(name + "-off", new ImageIcon(desaturated));
                }
            } catch (IOException ex) {
                throw new ExceptionInInitializerError(ex);
            }
        }
    }

    /**
     * Returns null for names that were not loaded.
     */
    static Icon get(String name) { return ICONS.get(name); }

    static Icon nav(String key) {
        Icon custom = SidebarIcons.get(key); if (custom != null) return custom;
        Icon icon = get(key);
        if (icon == null) return new DesktopPanel.Glyph(key);
        // Icons up to 24×24 are returned as they are, and larger ones are scaled with their aspect
        // ratio kept. For example, 32×16 gives scale min(0.75, 1.5) = 0.75, which yields 24×12.
        // The ImageIcon cast holds because every map entry is an ImageIcon.
        if (icon.getIconWidth() <= 24 && icon.getIconHeight() <= 24) return icon;
        double scale = Math.min(24d / icon.getIconWidth(), 24d / icon.getIconHeight());
        return new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(
                (int) (icon.getIconWidth() * scale), (int) (icon.getIconHeight() * scale),
                Image.SCALE_SMOOTH));
    }

    private RuneLiteAssets() {}
}
