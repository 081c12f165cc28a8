/*
 * Holds a rectangle given by left, top, right and bottom edges, together with public state fields
 * and private tick counters, and has no methods beyond its constructor.
 */
package game.net.handler;

public final class Widget {
    private int step = 0;
    public int left;
    public int top;
    public int level;
    public int position;
    public int phase;
    public int right;
    public int bottom;
    private boolean paused = false;
    private int tickCount;
    private int tickLimit;
    public int index;
    private MenuItem owner = null;
    public int mode;
    public boolean visible;
    public boolean active;
    public int startX;
    public int startY;
    public int total;
    public int direction;
    public int[] slots = new int[3];

    /**
     * Only the four edges come from the arguments; tickCount, tickLimit and phase start at 0, and
     * slots is a new three-element array.
     */
    public Widget(int left, int top, int right, int bottom, int reserved0, int reserved1, int reserved2) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.tickCount = 0;
        this.tickLimit = 0;
        this.phase = 0;
    }
}
