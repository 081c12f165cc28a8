/*
 * A data holder for a tab with a position, a fixed 50x25 size, its text and a selection flag.
 */
package app.game;

public final class TradeTab {
    public int x;
    public int y;
    public int itemWidth;
    public int itemHeight;
    public String text;
    public boolean isSelected;

    public TradeTab(String s, int x, int y, int extra) {
        this.text = s;
        this.x = x;
        this.y = y;
        this.itemWidth = 50;
        this.itemHeight = 25;
        this.isSelected = false;
    }
}
