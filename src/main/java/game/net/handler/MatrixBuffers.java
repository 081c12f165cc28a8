/*
 * Allocates six private int grids on construction, each through GameUtils.newGrid with arguments 4
 * and 8. No method here reads or writes them.
 */
package game.net.handler;

import app.map.GameUtils;

public final class MatrixBuffers {

    private int[][] bufA;
    private int[][] bufB;
    private int[][] bufC;
    private int[][] bufD;
    private int[][] bufE;
    private int[][] bufF;

    public MatrixBuffers() {
        this.bufA = GameUtils.newGrid(4, 8);
        this.bufB = GameUtils.newGrid(4, 8);
        this.bufC = GameUtils.newGrid(4, 8);
        this.bufD = GameUtils.newGrid(4, 8);
        this.bufE = GameUtils.newGrid(4, 8);
        this.bufF = GameUtils.newGrid(4, 8);
    }
}
