package game.net.handler;

import app.map.Painter;
import app.ui.Fonts;
import com.code.main.MainCanvas;

public final class WrappedText {

    public String[] lines;
    public boolean active = false;
    public int left;
    public int top;
    public int lineIndex, maxLines;
    private int scrollY;
    private int startX;
    private int width;
    private int maxWidth;
    public Fonts font = null;
    /**
     * Wraps text to dialogWidth, capped at screen width minus 10 (a 240 px screen gives 230).
     * width and left both take x, and top takes y.
     */
    public final void init(String text, int textX, int x, int y, int dialogWidth,
            Fonts tf) {
        this.font = tf;
        this.scrollY = 0;
        this.width = x;
        this.top = y;
        this.startX = 0;
        this.maxWidth = dialogWidth;
        if (maxWidth > MainCanvas.screenWidth -10 )
            maxWidth = MainCanvas.screenWidth -10;
        this.lines = tf.wrap(text, maxWidth);
        this.left = x;
        this.active = true;
        this.lineIndex = 0;
        this.maxLines = 0;

    }

    /** Draws the lines typed so far: maxLines whole lines, then lineIndex characters of the next. */
    public final void render(Painter g) {
        int h = font.getHeight();
        for (int i = 0; i <= maxLines && i < lines.length; i++) {
            String s = i < maxLines ? lines[i] : lines[i].substring(0, Math.min(lineIndex, lines[i].length()));
            font.drawString(g, s, left, top + i * h, 0);
        }
    }
}
