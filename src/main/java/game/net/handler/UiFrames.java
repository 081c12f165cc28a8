package game.net.handler;

import app.chat.ChunkManager;
import app.map.Painter;

/** Frames drawn around small UI elements. */
public final class UiFrames {
    public static final UiFrames slotFrame = new UiFrames(0x202020);

    private final int fill;

    private UiFrames(int fill) {
        this.fill = fill;
    }

    /** A w x h box centred on (x, y), with border rims in ChunkManager.borderColors. */
    public void drawBox(int x, int y, int w, int h, Painter g, int border) {
        int left = x - w / 2;
        int top = y - h / 2;
        g.setColor(this.fill);
        g.fillRect(left, top, w, h);
        for (int i = 0; i < border && i < ChunkManager.borderColors.length; i++) {
            g.setColor(ChunkManager.borderColors[i]);
            g.drawRect(left - 1 - i, top - 1 - i, w + 1 + 2 * i, h + 1 + 2 * i);
        }
    }
}
