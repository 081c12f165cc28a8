package game.net.handler;

/**
 * A pose (state) and the part offset in it; ChapterInfo.entries holds an array of these.
 */
public final class Slot {
    public byte state, offsetX, offsetY;
}
