/*
 * Wraps two Graphics2D targets and forwards every draw call, state setter and getter to the clean
 * one, so code given this object paints only into the back buffer. This class never draws on
 * screen; it only keeps it and passes it to copies. Copies from create share screen but own a
 * child of clean, and only those copies dispose their target. Disposing the root wrapper leaves
 * both Graphics alive for their owner.
 */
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

/**
 * Stands in for the engine's screen Graphics during a frame: every draw lands in the overlay-free back buffer,
 * and StageTwo.end puts that frame plus the overlays on the screen in one blit. StageTwo owns both targets.
 */
final class MirrorGraphics extends Graphics2D {
    /**
     * Visible to the rest of the package so the owner can reach the screen target from the
     * wrapper.
     */
    final Graphics2D screen;
    /**
     * Receives every forwarded call, including state changes, so color, clip and transform all
     * live here.
     */
    private final Graphics2D clean;
    /**
     * True only for copies made by create, which own their child of clean.
     */
    private final boolean owned;

    /**
     * Wraps targets owned elsewhere, so this instance's dispose leaves them open.
     */
    MirrorGraphics(Graphics2D screen, Graphics2D clean) { this(screen, clean, false); }

    private MirrorGraphics(Graphics2D screen, Graphics2D clean, boolean owned) {
        this.screen = screen; this.clean = clean; this.owned = owned;
    }

    /**
     * The child starts with clean's current state, and changes made through the copy do not leak
     * back to the parent.
     */
    @Override public Graphics create() { return new MirrorGraphics(screen, (Graphics2D) clean.create(), true); }
    /**
     * Only owned copies dispose; the root targets are disposed by whoever created them.
     */
    @Override public void dispose() { if (owned) clean.dispose(); }

    /**
     * Shapes use clean's current stroke, paint, transform and clip.
     */
    @Override public void draw(Shape s) { clean.draw(s); }
    @Override public void fill(Shape s) { clean.fill(s); }
    @Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return clean.drawImage(img, xform, obs); }
    @Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { clean.drawImage(img, op, x, y); }
    @Override public void drawRenderedImage(RenderedImage img, AffineTransform xform) { clean.drawRenderedImage(img, xform); }
    @Override public void drawRenderableImage(RenderableImage img, AffineTransform xform) { clean.drawRenderableImage(img, xform); }
    @Override public void drawString(String s, int x, int y) { clean.drawString(s, x, y); }
    @Override public void drawString(String s, float x, float y) { clean.drawString(s, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, int x, int y) { clean.drawString(it, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, float x, float y) { clean.drawString(it, x, y); }
    @Override public void drawGlyphVector(GlyphVector g, float x, float y) { clean.drawGlyphVector(g, x, y); }
    /**
     * Copies pixels within the back buffer, not on the screen.
     */
    @Override public void copyArea(int x, int y, int w, int h, int dx, int dy) { clean.copyArea(x, y, w, h, dx, dy); }
    @Override public void drawLine(int x1, int y1, int x2, int y2) { clean.drawLine(x1, y1, x2, y2); }
    @Override public void fillRect(int x, int y, int w, int h) { clean.fillRect(x, y, w, h); }
    /**
     * Fills with clean's background color, which setBackground below changes.
     */
    @Override public void clearRect(int x, int y, int w, int h) { clean.clearRect(x, y, w, h); }
    @Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { clean.drawRoundRect(x, y, w, h, aw, ah); }
    @Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { clean.fillRoundRect(x, y, w, h, aw, ah); }
    @Override public void drawOval(int x, int y, int w, int h) { clean.drawOval(x, y, w, h); }
    @Override public void fillOval(int x, int y, int w, int h) { clean.fillOval(x, y, w, h); }
    @Override public void drawArc(int x, int y, int w, int h, int start, int arc) { clean.drawArc(x, y, w, h, start, arc); }
    @Override public void fillArc(int x, int y, int w, int h, int start, int arc) { clean.fillArc(x, y, w, h, start, arc); }
    @Override public void drawPolyline(int[] xs, int[] ys, int n) { clean.drawPolyline(xs, ys, n); }
    @Override public void drawPolygon(int[] xs, int[] ys, int n) { clean.drawPolygon(xs, ys, n); }
    @Override public void fillPolygon(int[] xs, int[] ys, int n) { clean.fillPolygon(xs, ys, n); }
    /**
     * The result comes from clean, so false still tells the observer that the image is not fully
     * loaded.
     */
    @Override public boolean drawImage(Image img, int x, int y, ImageObserver obs) { return clean.drawImage(img, x, y, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver obs) { return clean.drawImage(img, x, y, w, h, obs); }
    @Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver obs) { return clean.drawImage(img, x, y, bg, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver obs) { return clean.drawImage(img, x, y, w, h, bg, obs); }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver obs) {
        return clean.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs); }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs) {
        return clean.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs); }

    /**
     * Setters change only clean's state; screen's color, font and clip are never set here.
     */
    @Override public void setColor(Color c) { clean.setColor(c); }
    @Override public void setPaintMode() { clean.setPaintMode(); }
    @Override public void setXORMode(Color c) { clean.setXORMode(c); }
    @Override public void setFont(Font f) { clean.setFont(f); }
    /**
     * Clip calls narrow or replace clean's clip in clean's current user space.
     */
    @Override public void clipRect(int x, int y, int w, int h) { clean.clipRect(x, y, w, h); }
    @Override public void setClip(int x, int y, int w, int h) { clean.setClip(x, y, w, h); }
    @Override public void setClip(Shape s) { clean.setClip(s); }
    @Override public void clip(Shape s) { clean.clip(s); }
    @Override public void setComposite(Composite c) { clean.setComposite(c); }
    @Override public void setPaint(Paint p) { clean.setPaint(p); }
    @Override public void setStroke(Stroke s) { clean.setStroke(s); }
    @Override public void setRenderingHint(RenderingHints.Key k, Object v) { clean.setRenderingHint(k, v); }
    @Override public void setRenderingHints(Map<?, ?> hints) { clean.setRenderingHints(hints); }
    @Override public void addRenderingHints(Map<?, ?> hints) { clean.addRenderingHints(hints); }
    /**
     * Transform calls apply to clean, so later draws through this wrapper are placed by clean's
     * transform.
     */
    @Override public void translate(int x, int y) { clean.translate(x, y); }
    @Override public void translate(double x, double y) { clean.translate(x, y); }
    @Override public void rotate(double theta) { clean.rotate(theta); }
    @Override public void rotate(double theta, double x, double y) { clean.rotate(theta, x, y); }
    @Override public void scale(double sx, double sy) { clean.scale(sx, sy); }
    @Override public void shear(double shx, double shy) { clean.shear(shx, shy); }
    @Override public void transform(AffineTransform t) { clean.transform(t); }
    @Override public void setTransform(AffineTransform t) { clean.setTransform(t); }
    @Override public void setBackground(Color c) { clean.setBackground(c); }

    /**
     * Getters read clean, so a caller that saves and restores state works against the back buffer.
     */
    @Override public Color getColor() { return clean.getColor(); }
    @Override public Font getFont() { return clean.getFont(); }
    /**
     * Metrics come from clean, which matches the font that text is drawn with.
     */
    @Override public FontMetrics getFontMetrics(Font f) { return clean.getFontMetrics(f); }
    @Override public Rectangle getClipBounds() { return clean.getClipBounds(); }
    @Override public Shape getClip() { return clean.getClip(); }
    @Override public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return clean.hit(rect, s, onStroke); }
    /**
     * Reports clean's device configuration, so images made to match it suit the back buffer.
     */
    @Override public GraphicsConfiguration getDeviceConfiguration() { return clean.getDeviceConfiguration(); }
    @Override public Object getRenderingHint(RenderingHints.Key k) { return clean.getRenderingHint(k); }
    @Override public RenderingHints getRenderingHints() { return clean.getRenderingHints(); }
    @Override public AffineTransform getTransform() { return clean.getTransform(); }
    @Override public Paint getPaint() { return clean.getPaint(); }
    @Override public Composite getComposite() { return clean.getComposite(); }
    @Override public Color getBackground() { return clean.getBackground(); }
    @Override public Stroke getStroke() { return clean.getStroke(); }
    /**
     * Text measured with this context matches how clean renders it.
     */
    @Override public FontRenderContext getFontRenderContext() { return clean.getFontRenderContext(); }
}
