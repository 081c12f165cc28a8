/*
 * Holds a point with a stock count. Both constructors start mode 0, direction 1, targetIndex -1
 * and lastTick -1000, and the no-argument one leaves x and y at 0.
 */
package game.net.handler;

public final class Coordinate
{
    public int x;
    public int y;
    private byte mode;
    private byte direction;
    private short targetIndex;
    public short stock;
    private int lastTick;

    public Coordinate(final int x, final int y) {
        this.mode = 0;
        this.direction = 1;
        this.targetIndex = -1;
        this.lastTick = -1000;
        this.x = x;
        this.y = y;
    }

    public Coordinate() {
        this.mode = 0;
        this.direction = 1;
        this.targetIndex = -1;
        this.lastTick = -1000;
    }
}
