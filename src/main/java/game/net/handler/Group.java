/*
 * Pairs an int key with the cells ChapterInfo.getCells returns.
 */
package game.net.handler;

public final class Group {
    public int key;
    public Cell[] cells;
}
