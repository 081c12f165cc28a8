/*
 * Wraps an MIDP Graphics with a global integer scale. translate and setClipRect multiply logical
 * coordinates by scale, and getOriginX/Y and imageWidth/Height divide device values back by it.
 * Fill, draw, clipTo and setClipScaled pass coordinates through unchanged, so callers must know
 * which space each method expects. graphics must be assigned before any instance method is called.
 */
package app.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    /**
     * Set to 1 in the static block. A value of zero would make the divisions below throw
     * ArithmeticException.
     */
    public static int scale;
    /**
     * The FLAG values are powers of two, so they can be combined with bitwise OR.
     */
    public static int FLAG_1;
    public static int FLAG_2;
    public static int FLAG_4;
    public static int FLAG_8;
    public static int FLAG_16;
    public static int FLAG_32;

    public Graphics graphics;

    public final void translate(int x, int y) {
        // With scale 2, translate(5, 3) moves the origin by (10, 6) device pixels.
        int offsetX = x * scale;
        int offsetY = y * scale;
        graphics.translate(offsetX, offsetY);
    }

    public final int getOriginX() {
        // Integer division truncates: a device offset of 7 with scale 2 gives 3.
        return graphics.getTranslateX() / scale;
    }

    public final int getOriginY() {
        return graphics.getTranslateY() / scale;
    }

    public final void setClipRect(int x, int y, int w, int h) {
        int clipX = x * scale;
        int clipY = y * scale;
        int clipW = w * scale;
        int clipH = h * scale;
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public final void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public final void drawRegion(Image image, int x, int y, int w, int h, int transform, int destX, int destY, int anchor) {
        graphics.drawRegion(image, x, y, w, h, transform, destX, destY, anchor);
    }

    public final void clipTo(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    /**
     * Private helper behind the public drawImage.
     */
    private void drawImageAt(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    static {
        FLAG_1 = 1;
        FLAG_2 = 2;
        FLAG_4 = 4;
        FLAG_8 = 8;
        FLAG_16 = 16;
        FLAG_32 = 32;
        scale = 1;
    }

    public final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public static int imageWidth(Image image) {
        if (image != null) {
            return image.getWidth() / scale;
        }
        // A null image reports a size of 1 rather than 0.
        return 1;
    }

    public static int imageHeight(Image image) {
        if (image != null) {
            return image.getHeight() / scale;
        }
        return 1;
    }

    public final void setClipScaled(int x, int y, int w, int h) {
        this.clipTo(x, y, w, h);
    }

    public static void initialize() {
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        this.drawImageAt(image, x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawScaledRegion(Image image, int x, int y, int w, int h, int transform, int destX, int destY, int anchor) {
        graphics.drawRegion(image, x, y, w, h, transform, destX, destY, anchor);
    }
}
