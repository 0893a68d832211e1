/*
 * Decorates the game's login screen by writing straight into its frame buffer, reached by
 * reflection as a static int pixel array plus its width. Two 16×16 icons are drawn once at class
 * load; fields paints a background strip, then alpha-blends the icons at fixed offsets from the
 * given first-field position.
 */
package com.midavik.desktop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Draws user and lock icons onto the game's login fields. */
public final class LoginFieldStyle {
    private static final BufferedImage USER = icon(false);
    private static final BufferedImage LOCK = icon(true);

    /**
     * Draws the lock shape when padlock is true, otherwise the user silhouette, on a transparent
     * antialiased ARGB image.
     */
    private static BufferedImage icon(boolean padlock) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(193, 169, 120));
        g.setStroke(new BasicStroke(1.5f));
        if (padlock) {
            g.drawRoundRect(5, 2, 6, 8, 6, 6);
            g.fillRoundRect(3, 7, 11, 8, 2, 2);
            g.setColor(new Color(63, 48, 28));
            g.fillOval(7, 10, 3, 3);
        } else {
            g.fillOval(5, 1, 7, 7);
            g.fillRoundRect(2, 9, 13, 6, 6, 6);
        }
        g.dispose();
        return image;
    }

    public static void fields(int firstX, int firstY) {
        try {
            Class<?> canvas = Class.forName("unnamed.GraphicsFrame");
            int[] pixels = (int[]) canvas.getField("pixels").get(null);
            int width = canvas.getField("width").getInt(null);
            // Fill a strip of the login screen with the colour sampled at column 270.
            for (int y = 293; y < 301; y++) {
                // Only rows whose last written index lies inside the buffer are touched.
                if (y * width + 525 < pixels.length && width > 525) {
                    int color = pixels[y * width + 270];
                    for (int x = 279; x < 525; x++) {
                        pixels[y * width + x] = color;
                    }
                }
            }
            blit(USER, pixels, width, firstX - 96, firstY - 111);
            blit(LOCK, pixels, width, firstX - 96, firstY - 61);
        } catch (ReflectiveOperationException failed) {
            throw new IllegalStateException("Cannot draw login field icons", failed);
        }
    }

    private static void blit(BufferedImage icon, int[] pixels, int width, int x, int y) {
        for (int py = 0; py < 16; py++) {
            for (int px = 0; px < 16; px++) {
                int target = (y + py) * width + x + px;
                // Skips pixels outside the buffer or past either side of a row, so an icon near
                // the edge is clipped instead of wrapping into the next row.
                if (x + px < 0 || x + px >= width || target < 0 || target >= pixels.length) {
                    continue;
                }
                int argb = icon.getRGB(px, py);
                int alpha = argb >>> 24;
                if (alpha == 0) {
                    continue;
                }
                int old = pixels[target];
                // Each channel becomes (icon·alpha + old·(255−alpha))/255, e.g. icon red 200 at
                // alpha 128 over red 0 gives 100; the result's alpha byte is left zero.
                pixels[target] =
                    ((((argb >> 16) & 255) * alpha + ((old >> 16) & 255) * (255 - alpha)) / 255) << 16
                    | ((((argb >> 8) & 255) * alpha + ((old >> 8) & 255) * (255 - alpha)) / 255) << 8
                    | (((argb & 255) * alpha + (old & 255) * (255 - alpha)) / 255);
            }
        }
    }
}
