package game.net.handler;

import javax.microedition.lcdui.Image;

/** An image held by ImageCache: null while pending, that is while asked of the server. */
public final class CacheEntry {
    public Image image;
    /** The bytes the image was made from, when they came from the store, the jar or a packet. */
    public byte[] data;
    public boolean pending;
    /** For a pending entry, when the request is repeated; for a received one, when it may go. */
    public long expiresAt;
    public boolean useSprite;

    public int getWidth() {
        return this.image == null ? 0 : this.image.getWidth();
    }
}
