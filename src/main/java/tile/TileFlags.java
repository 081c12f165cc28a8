package tile;

/** The tile grid of a map with the decoder of its tile types. */
public final class TileFlags {
    public final TileGrid grid;
    public final TileSet decoder;

    public TileFlags(TileGrid grid, TileSet decoder) {
        this.grid = grid;
        this.decoder = decoder;
    }
}
