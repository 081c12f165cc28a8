/*
 * Holds one rectangle and an index, each narrowed to a short, so values outside -32768..32767
 * wrap.
 */
package game.net.handler;

public final class ClipRect {

    private short kind;
    public short x, y, width, height;


    public ClipRect(int index, int x, int y, int width, int height) {
        this.kind = (short) index;
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
