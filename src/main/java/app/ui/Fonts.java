/*
 * Holds the game's named fonts as static fields, each a FontRenderer built from a device font
 * size, a style and an RGB colour. The static initialiser runs load when the class is first used,
 * so every field is set before any caller reads it. Many names alias one shared instance, so
 * drawing with label or chatFont gives the same result.
 */
package app.ui;

import app.game.FontRenderer;
import app.map.Painter;
import javax.microedition.lcdui.Font;

/**
 * The game's coloured fonts. Their bitmaps are art the tree lacks, so each draws with a device
 * font in its colour.
 */
public final class Fonts extends FontRenderer {
    public static Fonts normal, label, body, textFont, regular, text, instance, wrapper, itemFont, menuFont,
            chatFont, icons, defaultFont, list, title, menuLabel, wide, bodyFont, mainFont, secondary, fontDefault,
            fontWhite, fontPlain, footerFont, noticeFont, labelFont, smallFont, small, tiny, countFont, timerFont,
            titleFont, boldFont, bold, headerFont, subtitleFont, fontTitle1, highlight, highlightFont, fontYellow,
            shadowFont, primary, nameFont, fontDark, fontRed, fontGreen, fontBlue, fontGray, fontTitle2, fontTitle3,
            fontTitle4, fontTitle5;

    static {
        load();
    }

    private Fonts(int size, int style, int color) {
        super(size, style, color);
    }

    /**
     * Calling load again builds fresh instances and rebinds every field, so a reference a caller
     * kept to an old font stays on the old object.
     */
    public static void load() {
        // Twenty-six names share one medium plain white font: the chained assignment makes a
        // single constructor call and stores its result in each of them.
        normal = label = body = textFont = regular = text = instance = wrapper = itemFont = menuFont = chatFont = icons
                = defaultFont = list = title = menuLabel = wide = bodyFont = mainFont = secondary = fontDefault
                = fontWhite = fontPlain = footerFont = noticeFont = labelFont
                = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFFFFFF);
        smallFont = small = tiny = countFont = timerFont = new Fonts(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF);
        titleFont = boldFont = bold = headerFont = subtitleFont = fontTitle1
                = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFFFF);
        highlight = highlightFont = fontYellow = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFFE000);
        // drawn one pixel behind the text of another font
        shadowFont = primary = nameFont = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0x000000);
        fontDark = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0x404040);
        fontRed = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFF3030);
        fontGreen = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0x30E030);
        fontBlue = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0x40A0FF);
        fontGray = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xA0A0A0);
        // These bold fonts differ from fontTitle1 only in colour: green, blue, purple and orange.
        fontTitle2 = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0x30E030);
        fontTitle3 = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0x40A0FF);
        fontTitle4 = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xC040FF);
        fontTitle5 = new Fonts(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFF8000);
    }

    /** Draws s with its top at y; align 0 left, 1 right, 2 centre. */
    public void drawString(Painter g, String s, int x, int y, int align) {
        drawText(g, s, x, y, align, false);
    }
}
