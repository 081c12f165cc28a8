/*
 * Holds a list of option strings with a mode, a selected index and a scroll value, and measures
 * the widest entry with the font given through setItems.
 */
package app.game;

import app.ui.Fonts;

public final class OptionList {
    public String[] items;
    public byte mode;
    public byte selected;
    public short scroll;
    public Fonts font;

    /**
     * Selection starts at -1, and the mode is kept only when items is non-null; otherwise it stays
     * 0.
     */
    public OptionList(String[] items, int mode) {
        this.mode = 0;
        this.selected = -1;

        this.font = null;
        this.items = items;
        if(items != null) {
            this.mode = (byte)mode;
        }

    }

    public final void setItems(String[] items, Fonts font) {
        this.items = items;
        this.font = font;
    }

    /**
     * Returns the pixel width of the widest non-null item, or 0 for no items; the font must be set
     * through setItems first, because the constructor leaves it null.
     */
    public final int getMaxWidth() {
        int result = 0;
        if(this.items != null) {
            for(int index = 0; index < this.items.length; ++index) {
                if(this.items[index] != null) {
                    int width = this.font.stringWidth(this.items[index]);
                    result = result > width ? result : width;
                }
            }
        }

        return result;
    }
}
