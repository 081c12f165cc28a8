/*
 * Keeps a short-lived fountain of coloured streaks that move up the screen (toward smaller y) from
 * the point where the effect was last drawn. render draws each particle as a vertical line,
 * doubled one pixel to the right for thick ones, coloured from one palette row. It then records
 * the screen position it was given, and update uses that position as the origin for new particles.
 * update spawns a small random batch on even frames, moves every particle by its own speed, and
 * drops particles whose age reaches their lifetime. It also sets finished once the clock passes
 * endTime. Because the origin comes from render, particles spawned before the first render start
 * near 0, 0.
 */
package app.scene;

import app.chat.ChunkManager;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;

public final class ParticleEffect {
    private boolean alive;
    /** True once the effect has expired. */
    public boolean finished;
    private long endTime;
    /** Particle emission origin X. */
    private int emitX;
    /** Particle emission origin Y. */
    private int emitY;
    /** Row of the palette used for the particles. */
    private int colorIndex;
    private int variant;
    private int offsetX;
    private int offsetY;
    /** Live particle records waiting to be drawn or updated. */
    private ObjectList particles = new ObjectList();
    /**
     * Six rows of three ARGB colours; a particle's extent, taken from ChunkManager.randomBelow(3),
     * picks the column within the row chosen by colorIndex.
     */
    private int[][] palette;

    public ParticleEffect(int colorIndex, long endTime) {
        this.alive = false;
        this.finished = false;
        int[][] palette = new int[6][];
        palette[0] = new int[]{-466912, -479160, -1};
        palette[1] = new int[]{-9732096, -4133256, -1};
        palette[2] = new int[]{-433415, -2651656, -1};
        palette[3] = new int[]{-16125704, -16125704, -1};
        palette[4] = new int[]{-195323, -866361, -1};
        palette[5] = new int[]{-34816, -34816, -1};
        this.palette = palette;
        // colorIndex must index a palette row (0 to 5), since render looks it up on every draw.
        this.colorIndex = colorIndex;
        this.offsetX = 0;
        this.offsetY = 0;
        this.variant = ChunkManager.randomBelow(9);
        this.alive = true;
        this.endTime = endTime;
    }

    public final void render(Painter g, int screenX, int screenY) {
        // Each Rect is one streak: (minX, minY) and (level, maxY) are its ends, extent its palette
        // column, and active marks a thick streak drawn twice.
        for (int i = this.particles.size() - 1; i >= 0; i--) {
            Rect itemI;
            if ((itemI = (Rect) this.particles.get(i)) != null) {
                g.setColor(this.palette[this.colorIndex][itemI.extent]);
                g.drawLine(itemI.minX, itemI.minY, itemI.level, itemI.maxY);
                if (itemI.active) {
                    g.drawLine(itemI.minX + 1, itemI.minY, itemI.level + 1, itemI.maxY);
                }
            }
        }
        this.emitX = screenX;
        this.emitY = screenY;
    }

    public final void update() {
        ParticleEffect s;
        if (MainCanvas.frameCounter % 2 == 0) {
            s = this;
            for (int spawned = ChunkManager.randomRange(1, 4), particleSpawnLoop = 0; particleSpawnLoop < spawned; particleSpawnLoop++) {
                Rect itemLoop = new Rect();
                int length;
                int speed;
                // Longer streaks move faster and live shorter: length 4 gives speed 2 for 16
                // updates (32 pixels), length 7 gives speed 4 for 12 (48), and length 11 gives
                // speed 5 for 9 (45).
                if ((length = ChunkManager.randomRange(3, 12)) <= 5) {
                    itemLoop.size = 16;
                    speed = 2;
                } else if (length <= 8) {
                    speed = 4;
                    itemLoop.size = 12;
                } else {
                    speed = 5;
                    itemLoop.size = 9;
                }
                itemLoop.active = ChunkManager.randomBelow(5) == 0;
                int ex = s.emitX + ChunkManager.randomNonZero(15);
                int ey = s.emitY - ChunkManager.randomNonZero(10);
                boolean starburst = itemLoop.active;
                // Streaks start vertical, from (ex, ey) to (ex, ey - length); depth is the
                // horizontal step (0 here) and kind the vertical step, negative so each update
                // moves the streak toward smaller y.
                int velocityY = -speed;
                int life = 0;
                int endY = ey - length;
                int endX = ex;
                int startY = ey;
                int startX = ex;
                Rect r3 = itemLoop;
                r3.minX = startX;
                r3.minY = startY;
                r3.level = endX;
                r3.maxY = endY;
                r3.depth = life;
                r3.kind = velocityY;
                r3.active = starburst;
                itemLoop.extent = ChunkManager.randomBelow(3);
                s.particles.add(itemLoop);
            }
        }
        s = this;
        if (s.particles.size() > 0) {
            for (int i = 0; i < s.particles.size(); i++) {
                Rect item = (Rect) s.particles.get(i);
                item.minX += item.depth;
                item.level += item.depth;
                item.minY += item.kind;
                item.maxY += item.kind;
                // mode counts updates since spawn, and size is the lifetime picked at spawn.
                item.mode += 1;
                if (item.mode >= item.size) {
                    s.particles.remove(item);
                    // Step back so the element shifted into slot i by the removal is not skipped.
                    i--;
                }
            }
        }
        s = this;
        long remaining = s.endTime - GameUtils.now();
        // Only the flag is set; particles still in the list are kept.
        if (remaining < 0) {
            s.finished = true;
        }
    }
}
