/*
 * Fixed 20×20 icon painted with Java2D, with the drawing chosen by the provider key. The key
 * "google" gives four coloured quarter-arcs of a ring plus a bar. Any other key gives a filled
 * blue outline with two white ovals. Painting happens on a translated copy of the Graphics, so the
 * caller's context is left unchanged.
 */
package com.midavik.desktop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;

import javax.swing.Icon;

final class ProviderIcon implements Icon {
    private final String provider;

    ProviderIcon(String provider) { this.provider = provider; }

    @Override
    public int getIconWidth() {
        return 20;
    }

    @Override
    public int getIconHeight() {
        return 20;
    }

    @Override
    public void paintIcon(Component c, Graphics graphics, int x, int y) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.translate(x, y);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A null provider throws NullPointerException here. Each arc covers 90 degrees of the
        // 14-pixel circle at (3,3), drawn with a 4-pixel stroke, and the four arcs together close
        // the ring.
        if (provider.equals("google")) {
            g.setStroke(new BasicStroke(4f));
            g.setColor(new Color(0x4285F4)); g.draw(new Arc2D.Double(3,3,14,14,-45,90,Arc2D.OPEN));
            g.setColor(new Color(0x34A853)); g.draw(new Arc2D.Double(3,3,14,14,225,90,Arc2D.OPEN));
            g.setColor(new Color(0xFBBC05)); g.draw(new Arc2D.Double(3,3,14,14,135,90,Arc2D.OPEN));
            g.setColor(new Color(0xEA4335)); g.draw(new Arc2D.Double(3,3,14,14,45,90,Arc2D.OPEN));
            // The bar spans x 10–19 and y 8–12 and is drawn after the arcs, so it covers them.
            g.setColor(new Color(0x4285F4)); g.fillRect(10,8,9,4);
        } else {
            g.setColor(new Color(0x5865F2));
            Path2D shape = new Path2D.Double();
            shape.moveTo(5,4); shape.curveTo(8,2,12,2,15,4); shape.curveTo(18,7,19,11,19,15);
            shape.lineTo(14,18); shape.lineTo(12,15); shape.curveTo(11,16,9,16,8,15);
            shape.lineTo(6,18); shape.lineTo(1,15); shape.curveTo(1,11,2,7,5,4); shape.closePath();
            g.fill(shape); g.setColor(Color.WHITE); g.fillOval(5,8,3,4); g.fillOval(12,8,3,4);
        }
        // Only the copy made at the start is disposed, never the caller's Graphics.
        g.dispose();
    }
}
