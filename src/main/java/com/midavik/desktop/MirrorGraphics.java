package com.midavik.desktop;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/** Draws to the screen and copies every draw into the overlay-free back buffer; StageTwo owns both targets. */
final class MirrorGraphics extends Graphics2D {
    final Graphics2D screen;
    private final Graphics2D clean;
    private final boolean owned;

    MirrorGraphics(Graphics2D screen, Graphics2D clean) { this(screen, clean, false); }

    private MirrorGraphics(Graphics2D screen, Graphics2D clean, boolean owned) {
        this.screen = screen; this.clean = clean; this.owned = owned;
    }

    @Override public Graphics create() { return new MirrorGraphics((Graphics2D) screen.create(), (Graphics2D) clean.create(), true); }
    @Override public void dispose() { if (owned) { screen.dispose(); clean.dispose(); } }

    @Override public void draw(Shape s) { screen.draw(s); clean.draw(s); }
    @Override public void fill(Shape s) { screen.fill(s); clean.fill(s); }
    @Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { clean.drawImage(img, xform, obs); return screen.drawImage(img, xform, obs); }
    @Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { screen.drawImage(img, op, x, y); clean.drawImage(img, op, x, y); }
    @Override public void drawRenderedImage(RenderedImage img, AffineTransform xform) { screen.drawRenderedImage(img, xform); clean.drawRenderedImage(img, xform); }
    @Override public void drawRenderableImage(RenderableImage img, AffineTransform xform) { screen.drawRenderableImage(img, xform); clean.drawRenderableImage(img, xform); }
    @Override public void drawString(String s, int x, int y) { screen.drawString(s, x, y); clean.drawString(s, x, y); }
    @Override public void drawString(String s, float x, float y) { screen.drawString(s, x, y); clean.drawString(s, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, int x, int y) { int start = it.getIndex(); screen.drawString(it, x, y); it.setIndex(start); clean.drawString(it, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, float x, float y) { int start = it.getIndex(); screen.drawString(it, x, y); it.setIndex(start); clean.drawString(it, x, y); }
    @Override public void drawGlyphVector(GlyphVector g, float x, float y) { screen.drawGlyphVector(g, x, y); clean.drawGlyphVector(g, x, y); }
    @Override public void copyArea(int x, int y, int w, int h, int dx, int dy) { screen.copyArea(x, y, w, h, dx, dy); clean.copyArea(x, y, w, h, dx, dy); }
    @Override public void drawLine(int x1, int y1, int x2, int y2) { screen.drawLine(x1, y1, x2, y2); clean.drawLine(x1, y1, x2, y2); }
    @Override public void fillRect(int x, int y, int w, int h) { screen.fillRect(x, y, w, h); clean.fillRect(x, y, w, h); }
    @Override public void clearRect(int x, int y, int w, int h) { screen.clearRect(x, y, w, h); clean.clearRect(x, y, w, h); }
    @Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { screen.drawRoundRect(x, y, w, h, aw, ah); clean.drawRoundRect(x, y, w, h, aw, ah); }
    @Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { screen.fillRoundRect(x, y, w, h, aw, ah); clean.fillRoundRect(x, y, w, h, aw, ah); }
    @Override public void drawOval(int x, int y, int w, int h) { screen.drawOval(x, y, w, h); clean.drawOval(x, y, w, h); }
    @Override public void fillOval(int x, int y, int w, int h) { screen.fillOval(x, y, w, h); clean.fillOval(x, y, w, h); }
    @Override public void drawArc(int x, int y, int w, int h, int start, int arc) { screen.drawArc(x, y, w, h, start, arc); clean.drawArc(x, y, w, h, start, arc); }
    @Override public void fillArc(int x, int y, int w, int h, int start, int arc) { screen.fillArc(x, y, w, h, start, arc); clean.fillArc(x, y, w, h, start, arc); }
    @Override public void drawPolyline(int[] xs, int[] ys, int n) { screen.drawPolyline(xs, ys, n); clean.drawPolyline(xs, ys, n); }
    @Override public void drawPolygon(int[] xs, int[] ys, int n) { screen.drawPolygon(xs, ys, n); clean.drawPolygon(xs, ys, n); }
    @Override public void fillPolygon(int[] xs, int[] ys, int n) { screen.fillPolygon(xs, ys, n); clean.fillPolygon(xs, ys, n); }
    @Override public boolean drawImage(Image img, int x, int y, ImageObserver obs) { clean.drawImage(img, x, y, obs); return screen.drawImage(img, x, y, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver obs) { clean.drawImage(img, x, y, w, h, obs); return screen.drawImage(img, x, y, w, h, obs); }
    @Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver obs) { clean.drawImage(img, x, y, bg, obs); return screen.drawImage(img, x, y, bg, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver obs) { clean.drawImage(img, x, y, w, h, bg, obs); return screen.drawImage(img, x, y, w, h, bg, obs); }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver obs) {
        clean.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs); return screen.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs); }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs) {
        clean.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs); return screen.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs); }

    @Override public void setColor(Color c) { screen.setColor(c); clean.setColor(c); }
    @Override public void setPaintMode() { screen.setPaintMode(); clean.setPaintMode(); }
    @Override public void setXORMode(Color c) { screen.setXORMode(c); clean.setXORMode(c); }
    @Override public void setFont(Font f) { screen.setFont(f); clean.setFont(f); }
    @Override public void clipRect(int x, int y, int w, int h) { screen.clipRect(x, y, w, h); clean.clipRect(x, y, w, h); }
    @Override public void setClip(int x, int y, int w, int h) { screen.setClip(x, y, w, h); clean.setClip(x, y, w, h); }
    @Override public void setClip(Shape s) { screen.setClip(s); clean.setClip(s); }
    @Override public void clip(Shape s) { screen.clip(s); clean.clip(s); }
    @Override public void setComposite(Composite c) { screen.setComposite(c); clean.setComposite(c); }
    @Override public void setPaint(Paint p) { screen.setPaint(p); clean.setPaint(p); }
    @Override public void setStroke(Stroke s) { screen.setStroke(s); clean.setStroke(s); }
    @Override public void setRenderingHint(RenderingHints.Key k, Object v) { screen.setRenderingHint(k, v); clean.setRenderingHint(k, v); }
    @Override public void setRenderingHints(Map<?, ?> hints) { screen.setRenderingHints(hints); clean.setRenderingHints(hints); }
    @Override public void addRenderingHints(Map<?, ?> hints) { screen.addRenderingHints(hints); clean.addRenderingHints(hints); }
    @Override public void translate(int x, int y) { screen.translate(x, y); clean.translate(x, y); }
    @Override public void translate(double x, double y) { screen.translate(x, y); clean.translate(x, y); }
    @Override public void rotate(double theta) { screen.rotate(theta); clean.rotate(theta); }
    @Override public void rotate(double theta, double x, double y) { screen.rotate(theta, x, y); clean.rotate(theta, x, y); }
    @Override public void scale(double sx, double sy) { screen.scale(sx, sy); clean.scale(sx, sy); }
    @Override public void shear(double shx, double shy) { screen.shear(shx, shy); clean.shear(shx, shy); }
    @Override public void transform(AffineTransform t) { screen.transform(t); clean.transform(t); }
    @Override public void setTransform(AffineTransform t) { screen.setTransform(t); clean.setTransform(t); }
    @Override public void setBackground(Color c) { screen.setBackground(c); clean.setBackground(c); }

    @Override public Color getColor() { return screen.getColor(); }
    @Override public Font getFont() { return screen.getFont(); }
    @Override public FontMetrics getFontMetrics(Font f) { return screen.getFontMetrics(f); }
    @Override public Rectangle getClipBounds() { return screen.getClipBounds(); }
    @Override public Shape getClip() { return screen.getClip(); }
    @Override public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return screen.hit(rect, s, onStroke); }
    @Override public GraphicsConfiguration getDeviceConfiguration() { return screen.getDeviceConfiguration(); }
    @Override public Object getRenderingHint(RenderingHints.Key k) { return screen.getRenderingHint(k); }
    @Override public RenderingHints getRenderingHints() { return screen.getRenderingHints(); }
    @Override public AffineTransform getTransform() { return screen.getTransform(); }
    @Override public Paint getPaint() { return screen.getPaint(); }
    @Override public Composite getComposite() { return screen.getComposite(); }
    @Override public Color getBackground() { return screen.getBackground(); }
    @Override public Stroke getStroke() { return screen.getStroke(); }
    @Override public FontRenderContext getFontRenderContext() { return screen.getFontRenderContext(); }
}
