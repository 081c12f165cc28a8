package game.net.handler;

/**
 * Three byte fields; ChapterInfo.entries holds an array of these.
 */
public final class Slot {
    public byte type, level, flags;
}
