package app.ui;

import app.game.Widget;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;

/**
 * One-line text field. While focused, typed characters go in at the caret; the backspace or clear
 * key, or the field's soft key menuItem (keypad phones), removes the character before it. A tap
 * on the field focuses it and puts the caret where it landed. Kind 1 takes digits only; kind 2
 * draws its text masked (altText).
 */
public class ChatInput extends Widget implements CommandListener {
    public static final int CARET_HEIGHT = 10;
    public String text = "";
    public String altText = "";
    public String displayText = "";
    public String placeholder = "";
    public String title;
    public MenuItem menuItem;
    public int kind;
    public int colorIndex;
    public boolean focused;
    public boolean highlighted;
    public int cursorPos;
    public int textOffset;
    public int blinkTimer;
    public int tickCount;
    public int lineLimit;
    public int rowHeight;
    public int padding;
    public int bottomY;

    public ChatInput() {
        this(0, 0, 100, getLineHeight());
    }

    public ChatInput(int x, int y, int w, int h) {
        posX = x;
        posY = y;
        width = w;
        height = h;
        bottomY = y + h;
        // a soft key on keypad phones; on touch screens it has no label, so no button is drawn
        menuItem = new MenuItem(MainCanvas.hasPointer ? "" : "Xóa", this, 0);
    }

    public static int getLineHeight() {
        return MainCanvas.lineHeight;
    }

    public void setText(String s) {
        text = s == null ? "" : s;
        cursorPos = text.length();
        textOffset = 0;
        changed();
    }

    public void clear() {
        setText("");
    }

    public void setFocused(boolean on) {
        focused = on;
        blinkTimer = on ? 10 : 0;
    }

    private void changed() {
        StringBuffer stars = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            stars.append('*');
        }
        altText = stars.toString();
        displayText = kind == 2 ? altText : text;
        blinkTimer = 10;
    }

    public boolean handleKey(int key) {
        if (!focused) {
            return false;
        }
        if (key == 8 || key == -8) {
            handleCommand(0, null);
            return true;
        }
        // Control and soft keys (negative codes) are left to the screen.
        if (key < 32 || key == 127 || (kind == 1 && (key < '0' || key > '9'))) {
            return false;
        }
        text = text.substring(0, cursorPos) + (char) key + text.substring(cursorPos);
        cursorPos++;
        changed();
        return true;
    }

    /** The soft key removes the character before the caret. */
    public void handleCommand(int command, Object data) {
        if (cursorPos > 0) {
            text = text.substring(0, cursorPos - 1) + text.substring(cursorPos);
            cursorPos--;
            changed();
        }
    }

    public void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    public void update() {
        tickCount++;
        if (blinkTimer > 0) {
            blinkTimer--;
        }
        if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(posX, posY, width, height, 0)) {
            onClick();
        }
    }

    /** Focuses the field and puts the caret before the character under the pointer. */
    public void onClick() {
        setFocused(true);
        int x = MainCanvas.pointerX[0] - (posX + 6 + textOffset);
        cursorPos = 0;
        while (cursorPos < displayText.length() && Fonts.titleFont.stringWidth(displayText.substring(0, cursorPos + 1)) <= x) {
            cursorPos++;
        }
    }

    public void render(Painter g) {
        displayText = kind == 2 ? altText : text;
        if (cursorPos > displayText.length()) {
            cursorPos = displayText.length();
        }
        // Scrolls the text sideways so the caret stays inside the field.
        int caretX = Fonts.titleFont.stringWidth(displayText.substring(0, cursorPos));
        if (caretX + textOffset > width - 12) {
            textOffset = width - 12 - caretX;
        } else if (caretX + textOffset < 0) {
            textOffset = -caretX;
        }
        g.setColor(focused ? 12742927 : 3812871);
        g.fillRect(posX + 1, posY + 1, width - 1, height - 1);
        g.setClipRect(posX + 2, posY + 1, width - 4, height - 4);
        int textY = posY + (height - Fonts.titleFont.getHeight()) / 2;
        if (displayText.equals("")) {
            Fonts.smallFont.drawString(g, placeholder, posX + 6, textY, 0);
        } else {
            Fonts.titleFont.drawString(g, displayText, posX + 6 + textOffset, textY, 0);
        }
        if (focused && (blinkTimer > 0 || tickCount / 5 % 2 == 0)) {
            g.setColor(-1);
            g.fillRect(posX + 5 + textOffset + caretX, posY + (height - CARET_HEIGHT) / 2, 1, CARET_HEIGHT);
        }
        MainCanvas.resetGraphics(g);
        g.setColor(-10797305);
        g.drawRect(posX + 1, posY + 1, width - 3, height - 4);
    }
}
