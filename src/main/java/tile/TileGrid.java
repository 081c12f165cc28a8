package tile;

/** A map's tile types by row and column, as MapLoader builds it. */
public final class TileGrid {
    public final int width;
    public final int height;
    public final int[][] tiles;

    public TileGrid(int width, int height, int[][] tiles) {
        this.width = width;
        this.height = height;
        this.tiles = tiles;
    }
}
