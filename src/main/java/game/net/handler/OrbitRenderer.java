package game.net.handler;

import app.chat.MathUtil;
import app.map.Painter;
import com.code.main.MainCanvas;

/**
 * The dots that circle an upgraded item's icon. Each four levels of shade change the colour and,
 * within them, each level adds a dot (1 to 4); shade 0 draws nothing.
 */
public final class OrbitRenderer {
    private static final int[] COLORS = { 0xFFFFFF, 0x66FF66, 0x66CCFF, 0xCC66FF, 0xFFCC33 };

    /** The dots run on a circle of diameter size around (x, y), turning speed * 6 degrees a frame. */
    public final void render(int x, int y, int shade, int size, Painter g, int speed) {
        if (shade <= 0) {
            return;
        }
        int dots = 1 + (shade - 1) % 4;
        g.setColor(COLORS[Math.min(COLORS.length - 1, (shade - 1) / 4)]);
        int start = MainCanvas.frameCounter * 6 * speed;
        for (int i = 0; i < dots; i++) {
            int angle = start + i * 360 / dots;
            g.fillRect(x + MathUtil.cos(angle) * size / 2048 - 1, y + MathUtil.sin(angle) * size / 2048 - 1, 2, 2);
        }
    }
}
