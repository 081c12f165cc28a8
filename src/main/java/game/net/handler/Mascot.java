package game.net.handler;

import com.code.main.MainCanvas;
import app.map.Painter;

/**
 * An Npc that draws nothing, because render is empty.
 */
public final class Mascot extends Npc
{
    private byte idleTicks;

    public Mascot() {
        this.idleTicks = 0;
        super.phase = 1;
        super.objectType = 2;
    }

    public final void render(final Painter painter) {
    }

    /**
     * In state 1 it skips Npc.update. idleTicks then steps every fourth frame and cycles
     * between 0 and 1.
     */
    public final void update() {
        if (super.state != 1) {
            super.update();
            return;
        }
        if (MainCanvas.frameCounter % 4 == 0) {
            ++this.idleTicks;
        }
        if (this.idleTicks >= 2) {
            this.idleTicks = 0;
        }
    }

    public final boolean canMove() {
        return true;
    }
}
