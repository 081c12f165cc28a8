/*
 * Draws a map-object image and records the largest object image size seen.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.game.ImageCache;
import app.map.Painter;

public final class IconDrawer {

    public short iconX, iconY;

    public IconDrawer(int x, int y) {
        this.iconX = (short) x;
        this.iconY = (short) y;
    }

    public static void drawIcon(Painter g, int x, int y, int id) {
        // The cache key is id offset by ChunkManager.mapObjectImageBase.
        CacheEntry e = ImageCache.getEntry((short) (id + ChunkManager.mapObjectImageBase));
        try {
            if (e != null && e.image != null) {
                // The image is drawn only when on screen, but the max sizes below are updated even
                // when it is off screen.
                if (BattleScreen.isRectInView(x, y, Painter.imageWidth(e.image), Painter.imageHeight(e.image))) {
                    g.drawImage(e.image, x, y, 0);
                }
                // The shared ChunkManager maxima only grow, so an image seen once keeps raising
                // the bound.
                ChunkManager.maxObjectImageHeight = e.image.getHeight() > ChunkManager.maxObjectImageHeight ? e.image.getHeight() : ChunkManager.maxObjectImageHeight;
                ChunkManager.maxObjectImageWidth = e.image.getWidth() > ChunkManager.maxObjectImageWidth ? e.image.getWidth() : ChunkManager.maxObjectImageWidth;

            }
        } catch (Exception ex) {
        }
    }
}
