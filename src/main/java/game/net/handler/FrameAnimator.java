/*
 * Tracks a four-frame cycle whose size comes from BattleScreen.moveImage.
 */
package game.net.handler;

import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;

public final class FrameAnimator {


    public int frameWidth, frameHeight;
    public short frameX, frameY;
    public byte frameIndex;


    public FrameAnimator() {
        if (BattleScreen.moveImage != null) {
            // frameWidth is a quarter of the image height and frameHeight is the full image width.
            // Both stay 0 while moveImage is null.
            this.frameWidth = Painter.imageHeight(BattleScreen.moveImage) / 4;
            this.frameHeight = Painter.imageWidth(BattleScreen.moveImage);
        }
        frameIndex = 3;

    }

    public final void nextFrame() {
        // Steps back one frame on every third tick of the frame counter, cycling 3, 2, 1, 0, 3.
        if (MainCanvas.frameCounter % 3 == 0) {
            if (--frameIndex < 0) {
                frameIndex = 3;
            }
        }
    }
}
