/*
 * Turns a flat row-major array of tile values into a two-dimensional grid and builds its tile
 * flags with the shared decoder. Each loadMap call replaces the previous map's static state.
 */
package app.map;

import tile.TileFlags;
import tile.TileGrid;
import tile.TileSet;

public final class MapLoader {
    private static TileSet decoder;
    private static TileGrid grid;
    private static int width;
    private static int height;
    private static int[] cells;

    static {
        decoder = new TileSet();
    }

    public static void loadMap(int mapWidth, int mapHeight, int[] data) {
        width = mapWidth;
        height = mapHeight;
        cells = new int[data.length];

        for (int i = 0; i < data.length; i++) {
            cells[i] = data[i];
        }

        int[][] tiles = new int[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: in a map 10 wide, cell x=3, y=2 is data[23]. data must hold at
                // least width*height values.
                tiles[y][x] = cells[y * width + x];
            }
        }

        grid = new TileGrid(width, height, tiles);
        new TileFlags(grid, decoder);
    }
}
