/*
 * Holds a two-dimensional int tile grid and a short layer count.
 */
package game.net.handler;

public final class MapData
{
    public int[][] tiles;
    public short layerCount;
}
