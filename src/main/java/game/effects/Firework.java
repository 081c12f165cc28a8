/*
 * A bouncing spark that falls under gravity and rebounds off a randomly shifted floor. Its rebound
 * speed is taken from lifetime, which drops to a third at each bounce until the spark settles. The
 * animation frame loops, except for image 72, which plays its frameTable row once and then ends
 * the actor.
 */
package game.effects;

import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class Firework extends Actor {
	private int speedX;
	private int speedY;
	private int lifetime;
	private int floorY;
	private int waitTicks;
	private int frame;
	private int imageId;
	private int bounceCount;
	private int[] floorOffsets = new int[] { -10, 12, 0 };
	private int[] startDelays = new int[] { 0, 1 };
	private short keyframe = 0;

	public Firework(int originX, int originY, int imageId) {
		this.x = (short) originX;
		this.y = (short) originY;
		this.speedX = MainCanvas.randomInt(-1, 3);
		this.lifetime = MainCanvas.randomInt(10, 20);
		this.floorY = originY
				+ this.floorOffsets[Math.abs(MainCanvas.random.nextInt() % this.floorOffsets.length)];
		// Math.abs of the remainder keeps the index within 0..length-1 even for negative random
		// values; a waitTicks of 0 or 1 delays movement by one or two updates.
		this.waitTicks = this.startDelays[Math.abs(MainCanvas.random.nextInt() % this.startDelays.length)];
		this.imageId = imageId;
		if (imageId == 72) {
			this.lifetime = 3;
		}

	}

	public final void render(Painter painter) {
		Image image;
		if ((image = Effects.getImage(this.imageId)) != null) {
			painter.drawRegion(image, 0, this.frame * Effects.getFrameHeight(this.imageId),
					Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, this.x, this.y,
					Painter.FLAG_2 | Painter.FLAG_1);
		}
	}

	public final void update() {
		if (this.imageId != 72) {
			++this.frame;
			if (this.frame >= Effects.getFrameCount(this.imageId) - 1) {
				this.frame = 0;
			}
		} else {
			this.frame = Effects.frameTable[72][this.keyframe];
			++this.keyframe;
			if (this.keyframe >= Effects.frameTable[72].length - 1) {
				this.keyframe = 0;
				this.finished = true;
			}
		}

		if (this.waitTicks >= 0) {
			--this.waitTicks;
		}

		if (this.waitTicks < 0) {
			this.x += this.speedX;
			this.y += this.speedY;
			// Gravity adds 2 per update starting from 0, so speedY stops growing at 10.
			if (this.speedY < 10) {
				this.speedY += 2;
			}

			if (this.y >= this.floorY) {
				// With lifetime 15 the rebounds start at speeds 15, 5 and 1, and then lifetime
				// reaches 0. From then on each update adds to bounceCount, and the spark ends
				// after 11 such updates.
				this.speedY = -this.lifetime;
				this.lifetime /= 3;
			}

			if (this.lifetime == 0) {
				++this.bounceCount;
				this.speedX = 0;
			}

			if (this.bounceCount > 10) {
				this.finished = true;
			}

		}
	}
}
