/*
 * Draws a decorated paper frame from nine images, /interface/paper0.png to paper8.png, loaded once
 * when the class initialises. drawFrame takes x, y, width and height and fills the inside white.
 * It then lays tiled top and bottom borders outward from the centre, side strips with end caps,
 * outer side columns with corners, and four corner ornaments. The right-side pieces are the
 * left-side images drawn through drawRegion with a transform.
 */
package game.net.handler;

import com.code.main.MainCanvas;
import javax.microedition.lcdui.Image;
import app.map.Painter;

public final class PaperPanel
{
    private static Image[] paperImages;
    public static int drawCount;
    private int[] colorPalette;

    public PaperPanel() {
        this.colorPalette = new int[] { 15970400, -844109861, 2250052, 16374659, 15906669, 12931125, 3108954 };
    }

    static {
        paperImages = new Image[9];
        for (int i = 0; i < PaperPanel.paperImages.length; ++i) {
            PaperPanel.paperImages[i] = MainCanvas.loadImage(new StringBuilder("/interface/paper").append(i).append(".png").toString());
        }
    }

    public static void drawFrame(final Painter painter, final int n, final int n2, final int n3, final int n4) {
        int n5 = n4;
        // An even height is raised by one, so 60 draws as 61.
        if (n5 % 2 == 0) {
            ++n5;
        }
        painter.setColor(16777215);
        painter.fillRect(n, n2 + 5, n3, n5 - 10);
        // n6 ends as the distance from the centre to the outer edge of the last full tile.
        int n6 = 15;
        int n7;
        if ((n7 = n3 / 2 - 15) < 0) {
            n7 = 0;
        }
        // top and bottom border tiles, mirrored around the centre
        for (int i = 0; i <= n7; i += 30) {
            painter.drawImage(PaperPanel.paperImages[5], n + n3 / 2 + i - 15, n2 + 5, 0);
            painter.drawImage(PaperPanel.paperImages[6], n + n3 / 2 + i - 15, n2 + n5 - 5 - 8, 0);
            if (i != 0) {
                painter.drawImage(PaperPanel.paperImages[5], n + n3 / 2 - i - 15, n2 + 5, 0);
                painter.drawImage(PaperPanel.paperImages[6], n + n3 / 2 - i - 15, n2 + n5 - 5 - 8, 0);
            }
            n6 = i + 15;
        }
        final int n10;
        // The leftover, 5 px for width 100, is drawn as a partial tile at each end, at x+95 and
        // x+0. Widths under 30 give a zero or negative remainder and skip this step.
        if ((n10 = (n3 / 2 - 15) % 30) != 0 && n10 > 0) {
            painter.drawRegion(PaperPanel.paperImages[5], 0, 0, n10, 8, 0, n + n3 / 2 + n6, n2 + 5, 0);
            painter.drawRegion(PaperPanel.paperImages[6], 0, 0, n10, 8, 0, n + n3 / 2 + n6, n2 + n5 - 5 - 8, 0);
            painter.drawRegion(PaperPanel.paperImages[5], 0, 0, n10, 8, 0, n + n3 / 2 - n6 - n10, n2 + 5, 0);
            painter.drawRegion(PaperPanel.paperImages[6], 0, 0, n10, 8, 0, n + n3 / 2 - n6 - n10, n2 + n5 - 5 - 8, 0);
        }
        // The inner side strips and their caps are drawn only for widths of at least 20.
        if (n3 >= 20) {
            for (int j = 0; j < n5 - 38; j += 10) {
                painter.drawRegion(PaperPanel.paperImages[7], 0, 0, 8, 10, 2, n + n3, n2 + 19 + j, Painter.FLAG_8 | Painter.FLAG_16);
            }
            painter.drawRegion(PaperPanel.paperImages[3], 0, 0, 8, 16, 2, n + n3, n2 + 5, Painter.FLAG_8 | Painter.FLAG_16);
            painter.drawRegion(PaperPanel.paperImages[4], 0, 0, 8, 17, 2, n + n3, n2 + n5 - 6 - 16, Painter.FLAG_8 | Painter.FLAG_16);
        }
        if (n3 >= 20) {
            for (int k = 0; k < n5 - 37; k += 10) {
                painter.drawImage(PaperPanel.paperImages[7], n, n2 + 19 + k, 0);
            }
            painter.drawImage(PaperPanel.paperImages[3], n, n2 + 5, 0);
            painter.drawImage(PaperPanel.paperImages[4], n, n2 + n5 - 6 - 16, 0);
        }
        // For any width, the outer columns sit 14 px outside each side, with 19 px corner pieces
        // at top and bottom.
        for (int l = 0; l < n5 - 37; l += 10) {
            painter.drawRegion(PaperPanel.paperImages[1], 0, 0, 14, 10, 2, n + n3 + 14, n2 + 19 + l, Painter.FLAG_8 | Painter.FLAG_16);
        }
        painter.drawRegion(PaperPanel.paperImages[0], 0, 0, 14, 19, 2, n + n3 + 14, n2, Painter.FLAG_8 | Painter.FLAG_16);
        painter.drawRegion(PaperPanel.paperImages[2], 0, 0, 14, 19, 2, n + n3 + 14, n2 + n5 - 19, Painter.FLAG_8 | Painter.FLAG_16);
        for (int n11 = 0; n11 < n5 - 38; n11 += 10) {
            painter.drawImage(PaperPanel.paperImages[1], n - 14, n2 + 19 + n11, 0);
        }
        painter.drawImage(PaperPanel.paperImages[0], n - 14, n2, 0);
        painter.drawImage(PaperPanel.paperImages[2], n - 14, n2 + n5 - 19, 0);
        // Corner ornaments sit 9 px below the top and 25 px above the bottom on both sides; the
        // other three are drawn through transforms 2, 7 and 1.
        painter.drawRegion(PaperPanel.paperImages[8], 0, 0, 16, 16, 2, n + n3, n2 + 9, Painter.FLAG_8 | Painter.FLAG_16);
        painter.drawImage(PaperPanel.paperImages[8], n, n2 + 9, 0);
        painter.drawRegion(PaperPanel.paperImages[8], 0, 0, 16, 16, 7, n + n3, n2 + n5 - 25, Painter.FLAG_8 | Painter.FLAG_16);
        painter.drawRegion(PaperPanel.paperImages[8], 0, 0, 16, 16, 1, n, n2 + n5 - 25, Painter.FLAG_16 | Painter.FLAG_4);
    }
}
