/*
 * Represents one object placed on the map by tile coordinates and a frame number. The constructor
 * folds alias frames onto one shared frame, and both width lookup and drawing offset the frame by
 * ChunkManager.mapObjectImageBase before going to the image caches.
 */
package app.map;

import app.chat.ChunkManager;
import app.game.ImageCache;
import game.net.handler.CacheEntry;
import game.net.handler.IconDrawer;
import game.net.handler.PacketHandler;

public final class MapItem {
    public static ObjectMap imageCache = new ObjectMap();

    public byte posX;
    public byte posY;
    public short frameId;
    private short spriteFlags = 0;
    private short lastFrame = 0;

    /**
     * x and y are narrowed to byte, so values outside -128..127 wrap around.
     */
    public MapItem(int x, int y, int frame) {
        posX = (byte) x;
        posY = (byte) y;

        // Entries from index 2 on are aliases that all map to the frame stored at index 1
        if (PacketHandler.tileAliases != null) {
            for (int i = 2; i < PacketHandler.tileAliases.length; i++) {
                if (frame == PacketHandler.tileAliases[i]) {
                    frame = PacketHandler.tileAliases[1];
                    break;
                }
            }
        }

        frameId = (short) frame;
    }

    public MapItem() {
    }

    public final int getWidth() {
        // Uses the same offset frame as draw, so width and drawing refer to the same image entry.
        CacheEntry cache = ImageCache.getEntry((short) (frameId + ChunkManager.mapObjectImageBase));
        return cache.getWidth();
    }

    public final boolean isBlocked(int tileType) {
        boolean connected = Flags.connected;
        return false;
    }

    public final void draw(Painter graphics) {
        // Frames in this list are never drawn.
        if (frameId == 348 || frameId == 349 || frameId == 400 || frameId == 402 || frameId == 403 || frameId == 486) {
            return;
        }

        // The key is the decimal string of the offset frame: frame 5 with a base of 100 looks up
        // "105". With no cached entry nothing is drawn.
        IconDrawer iconDrawer = (IconDrawer) imageCache.lookup(String.valueOf(frameId + ChunkManager.mapObjectImageBase));
        // Shifting by 4 turns tiles into pixels: tile (3, 2) starts at (48, 32) before the entry's
        // iconX and iconY offsets are added.
        int drawX = posX << 4;
        int drawY = posY << 4;
        if (iconDrawer != null) {
            drawX += iconDrawer.iconX;
            drawY += iconDrawer.iconY;
        }
        if (iconDrawer != null) {
            IconDrawer.drawIcon(graphics, drawX, drawY, frameId);
        }
    }
}
