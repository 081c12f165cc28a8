package game.net.handler;

/** The world-map panel that message 59 (sub 2) resets: its size and its fill character. */
public final class MapPanel {
    public int size;
    public char fill;

    public MapPanel(int size, char fill) {
        this.size = size;
        this.fill = fill;
    }
}
