package tile;

/** The tile-type decoder MapLoader hands to TileFlags. */
public final class TileSet {
}
