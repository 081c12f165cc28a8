/*
 * A brief falling flake drawn from image 39; on each update it shows a random one of four frames
 * and moves down one pixel.
 */
package game.effects;

import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class Snowflake extends Actor {
	private byte frame;
	private byte age;
	private byte[] frames = new byte[]{0, 1, 2, 3};
	private int imageId;

	public Snowflake(int originX, int originY, int variant) {
		this.x = (short) originX;
		this.y = (short) originY;
		this.imageId = 39;
	}

	public final void render(Painter painter) {
		Image image;
		if ((image = Effects.getImage(this.imageId)) != null) {
			painter.drawRegion(image, 0, this.frame * Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, this.x, this.y, Painter.FLAG_2 | Painter.FLAG_1);
		}

	}

	public final void update() {
		this.frame = this.frames[Math.abs(MainCanvas.random.nextInt() % this.frames.length)];
		++this.y;
		++this.age;
		// age passes 5 on the sixth update, so the flake lasts six updates and falls six pixels.
		if (this.age > 5) {
			this.finished = true;
		}

	}
}
