package game.net.handler;

/**
 * Result of one update: snap is the selected index or -1, and selected is set on a release that
 * selects.
 */
public final class ScrollResult {

    public boolean moved;
    public int snap = -1;
    public boolean selected = false;
}
