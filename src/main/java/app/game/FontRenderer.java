/*
 * Wraps a device font and one colour to draw, measure and wrap text. The static initializer runs
 * init, which builds the three shared renderers in fonts and points many named static fields at
 * them, so every alias of a size is the same object. Only dialogFont and textFont get their own
 * renderer, in a dark colour. Each drawText call sets the font and colour again on the Painter's
 * Graphics, and wrap measures with the same face, so wrapped lines fit when this renderer draws
 * them.
 */
package app.game;

import app.map.Painter;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws text with a device font in one colour; alignments 0 left, 1 right, 2 centre. */
public class FontRenderer {
    /** fonts[0] the plain font, [1] the small one, [2] the large bold one. */
    public static FontRenderer[] fonts;
    public static FontRenderer font, renderer, defaultFont, dialogFont, instance, textFont, bodyFont, listFont,
            sharedFont, regular, wrapper, baseFont, menuFont, smallFont, timerFont, versionFont, countFont,
            percentFont, largeFont, titleFont, bold;

    public final Font face;
    public final int color;

    static {
        // Runs when the class is initialised, so fonts and the aliases are set before any other
        // code can read them.
        init();
    }

    public FontRenderer(int size, int style, int color) {
        this.face = Font.getFont(Font.FACE_SYSTEM, style, size);
        this.color = color;
    }

    public static void init() {
        fonts = new FontRenderer[] { new FontRenderer(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0xFFFFFF),
                new FontRenderer(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF),
                new FontRenderer(Font.SIZE_LARGE, Font.STYLE_BOLD, 0xFFFFFF) };
        // The chained assignment makes each of these names refer to the object in fonts[0];
        // putting a new renderer into fonts later would not change them.
        font = renderer = defaultFont = instance = bodyFont = listFont = sharedFont = regular = wrapper = baseFont
                = menuFont = fonts[0];
        // the white paper boxes (PaperPanel) and the bubbles over players take dark text
        dialogFont = textFont = new FontRenderer(Font.SIZE_MEDIUM, Font.STYLE_PLAIN, 0x402810);
        smallFont = timerFont = versionFont = countFont = percentFont = fonts[1];
        largeFont = titleFont = bold = fonts[2];
    }

    /** Draws s with its top at y; outline draws a dark rim around the letters first. */
    public final void drawText(Painter g, String s, int x, int y, int align, boolean outline) {
        Graphics gr = g.graphics;
        // Text is always anchored at its top; align 1 maps to RIGHT, 2 to HCENTER, and any other
        // value, including 0, falls back to LEFT.
        int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
        gr.setFont(this.face);
        if (outline) {
            // Four black copies, each shifted one pixel, are drawn before the coloured text, which
            // must come last so that it lies on top of the rim.
            gr.setColor(0);
            gr.drawString(s, x - 1, y, anchor);
            gr.drawString(s, x + 1, y, anchor);
            gr.drawString(s, x, y - 1, anchor);
            gr.drawString(s, x, y + 1, anchor);
        }
        gr.setColor(this.color);
        gr.drawString(s, x, y, anchor);
    }

    public final int stringWidth(String s) {
        return this.face.stringWidth(s);
    }

    public final int getHeight() {
        return this.face.getHeight();
    }

    /** Breaks s into lines no wider than width, at spaces and at '\n'. */
    public final String[] wrap(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        // The <= bounds make an empty string give one empty line and a trailing '\n' give a final
        // empty line, e.g. "a\n" gives ["a", ""].
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            String para = s.substring(start, nl < 0 ? s.length() : nl);
            String line = "";
            int from = 0;
            while (from <= para.length()) {
                int sp = para.indexOf(' ', from);
                String word = para.substring(from, sp < 0 ? para.length() : sp);
                String next = line.length() == 0 ? word : line + " " + word;
                // A word is only moved to a new line when the line already holds text, so a single
                // word wider than width stays whole on its own line. At width fitting "ab cd" but
                // not "ab cd ef", "ab cd ef" gives "ab cd" and "ef".
                if (line.length() > 0 && stringWidth(next) > width) {
                    lines.addElement(line);
                    next = word;
                }
                line = next;
                // Setting from past the paragraph end ends the inner loop after the last word has
                // been added.
                from = sp < 0 ? para.length() + 1 : sp + 1;
            }
            lines.addElement(line);
            start = nl < 0 ? s.length() + 1 : nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
