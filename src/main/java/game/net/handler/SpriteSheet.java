/*
 * Draws single frames of an effect strip whose frames are stacked top to bottom. The constructor
 * caches the strip's frame count, and draw cuts one frame out of the strip image as a band the
 * image's full width and one frame high.
 */
package game.net.handler;

import app.map.Painter;
import game.effects.Effects;
import javax.microedition.lcdui.Image;

/** The frames of effect strip spriteId (game.effects.Effects: square frames stacked top down). */
public final class SpriteSheet {
    private final int spriteId;
    public int frameCount;

    public SpriteSheet(int spriteId) {
        this.spriteId = spriteId;
        this.frameCount = Effects.getFrameCount(spriteId);
    }

    public void draw(int frame, int x, int y, int transform, int anchor, Painter g) {
        Image image = Effects.getImage(this.spriteId);
        // A missing image or a frame outside the strip draws nothing: with 4 frames, -1 and 4 are
        // skipped. The bound is asked of Effects again, not taken from frameCount.
        if (image != null && frame >= 0 && frame < Effects.getFrameCount(this.spriteId)) {
            int h = Effects.getFrameHeight(this.spriteId);
            // Frame 2 with a frame height of 16 starts at source row 32.
            g.drawRegion(image, 0, frame * h, image.getWidth(), h, transform, x, y, anchor);
        }
    }
}
