/*
 * Holds two byte grids and a private layer index that starts at -1.
 */
package game.net.handler;

public final class MapData2 {
    
    private int lastLayer = -1;
    
    public byte[][] layerA;
    public byte[][] layerB;
    
}
