/*
 * Holds one projectile's start point, owner and motion. init maps direction 0 to 3 to a heading
 * angle, looks up a per-kind speed, and splits that speed into per-step x and y deltas with
 * MathUtil's cosine and sine.
 */
package game.net.handler;

import app.chat.MathUtil;

public final class Bullet {

	public int startX;
	public int startY;
	public boolean moving = false;
	public int deltaX;
	public int deltaY;
	public short speed;
	public int heading;
	public int offsetX;
	public int offsetY;
	public int tick;
	public int frame = 0;
	/** The direction row and the draw transform of the current step (Mob sets them). */
	public int direction;
	public int frameIndex;
	public boolean finished = false;
	public Sprite owner;
	private int elapsed;

	public final void init(int kind, int sx, int sy, int direction, Sprite owner) {
		this.startX = sx;
		this.startY = sy;
		this.owner = owner;
		this.direction = direction;
		this.finished = false;
		switch (direction) {
			case 0:
				heading = 90;
				break;
			case 1:
				heading = 270;
				break;
			case 2:
				heading = 180;
				break;
			case 3:
				heading = 0;
				break;
		}
		if (kind == 20) {
			kind = 2;
		}
		// Kind 20 reuses kind 2's speed, and kinds above 20 get 100. Otherwise kind 1 gives 60 <<
		// 8 = 15360, and each delta is that speed times the trig value, shifted right by 10.
		if (kind > speedTable.length) {
			speed = (short) 100;
		} else {
			speed = (short) (speedTable[kind] << 8);
		}
		this.elapsed = tick = 0;
		deltaX = speed * MathUtil.cos(heading) >> 10;
		deltaY = speed * MathUtil.sin(heading) >> 10;
	}

	private static short[] speedTable = {1, 60, 60, 10, 1, 16, 60, 18, 60, 3, 3, 3, 3, 3, 60, 60, 60, 70, 70, 70};

}
