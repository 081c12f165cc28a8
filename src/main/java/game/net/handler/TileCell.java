/*
 * Draws one 16×16 tile from ChunkManager.tileImage at its grid cell.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.map.Painter;

public final class TileCell {

    public short col;
    public short row;
    public short tileIndex = 0;

    public final void draw(Painter g) {
        // The sheet is 16 tiles wide. For example, index 35 reads source (48,32) and draws it at
        // (col*16,row*16).
        int cx = (tileIndex % 16) << 4;
        int cy = (tileIndex / 16) << 4;
        g.drawRegion(ChunkManager.tileImage, cx, cy, 16, 16, 0,
                (col << 4), (row << 4),
                0);
    }
}
