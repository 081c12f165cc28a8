/*
 * A short animated puff that rises 5 pixels per update while stepping through its image's
 * frameTable row; it can only be made through spawn, which adds it to game.net.handler.Effects.
 */
package game.effects;

import app.map.Painter;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class Explosion2 extends Actor {
	private int imageId;
	private int frame = 0;

	private Explosion2(int originX, int originY, int id) {
		this.x = (short) originX;
		this.y = (short) originY;
		imageId = id;
	}

	public final void render(Painter painter) {
		Image image;
		if ((image = Effects.getImage(imageId)) != null) {
			painter.drawRegion(image, 0, Effects.frameTable[imageId][frame] * Effects.getFrameHeight(imageId),
					Effects.getFrameWidth(imageId), Effects.getFrameHeight(imageId), 0, x, y,
					Painter.FLAG_2 | Painter.FLAG_1);
		}
	}

	public static void spawn(int originX, int originY, int id) {
		Explosion2 explosion;
		game.net.handler.Effects.add(explosion = new Explosion2(originX, originY, id));
	}

	public final void update() {
		++frame;
		y -= 5;
		// Finishes when frame reaches the row's last index, so a six-entry row ends after five
		// updates.
		if (frame >= Effects.frameTable[imageId].length - 1) {
			finished = true;
		}
	}
}
