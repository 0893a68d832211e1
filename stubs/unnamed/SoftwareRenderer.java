// Stand-in for the game engine's software renderer: the scene image the game draws into and presents on the canvas.
package unnamed;

import com.midavik.desktop.StageThree;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public final class SoftwareRenderer {
    public final BufferedImage image;
    public final int[] pixels;
    private final Canvas canvas;

    public SoftwareRenderer(int width, int height, Canvas canvas) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        this.canvas = canvas;
    }

    /** Draws the scene image at (x, y), first handing it to the scene overlays with that offset. */
    public void drawGraphics(Graphics graphics, int x, int y) {
        StageThree.captureScene(image, x, y);
        graphics.drawImage(image, x, y, canvas);
    }
}
