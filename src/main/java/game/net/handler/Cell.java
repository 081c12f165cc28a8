/*
 * Holds one drawn piece of a group: sprite number, row, frame and x/y offsets.
 */
package game.net.handler;

public final class Cell {
    public short sprite;
    public byte row, offsetX, frame, offsetY;
}
