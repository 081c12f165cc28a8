/*
 * Holds margins, positions, text and scroll values for a panel; the constructor derives panelWidth
 * and centerY from the screen size.
 */
package game.net.handler;

import com.code.main.MainCanvas;

public final class PanelLayout
{
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int left;
    public int top;
    public int rightEdge;
    public int centerY;
    public int offsetX;
    public int rowHeight;
    public int headerHeight;
    public int gap;
    public int padding;
    public String title;
    public String subtitle;
    public String footer;
    public int panelWidth;
    // footer strip: speed, position, travel length, lines shown; header lines shown; title age
    public int scrollX, scrollY, selected, count, subtitleCount, titleTimer;

    public PanelLayout() {
        this.headerHeight = 22;
        this.padding = 0;
        this.gap = 4;
        this.panelWidth = MainCanvas.screenWidth * 2 / 3;
        this.offsetX = 0;
        // Computed before the pointer branch, so it always uses the two-thirds width. A
        // screenWidth of 240 gives panelWidth 160 and centerY 240 - 40 - 160 = 40.
        this.centerY = MainCanvas.screenWidth - (MainCanvas.screenWidth / 2 - this.panelWidth / 2) - this.panelWidth;
        if (MainCanvas.hasPointer) {
            // Pointer screens keep 182 px free, so a screen 360 wide gives 178.
            this.panelWidth = MainCanvas.screenWidth - 122 - 60;
        }
    }
}
