/*
 * A rising cannon shot that waits for the shared frame counter to reach a multiple of 10, climbs
 * with growing speed, and once it is above the camera view hands off to five Projectile actors
 * aimed back down at its starting height. The constructor stores that starting height as targetY
 * and sets timer, which also serves as the climb step. render draws only while launched, at the
 * centre and at four points around it. Each projectile takes this actor's owner and damage and is
 * added to game.net.handler.Effects, after which the cannon marks itself finished.
 */
package game.effects;

import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class Cannon extends Actor {
	private short targetY;
	private short timer;
	private short spriteId;
	private short sheetId;
	private byte tick;
	private byte[] frameOrder = new byte[]{0, 1, 2, 3, 4, 5};
	private short[] angles = new short[]{0, 90, 180, 270};
	private boolean launched;
	private Projectile shell = null;

	public Cannon(short originX, short originY, BaseSprite base) {
		this.x = originX;
		this.y = originY;
		this.targetY = originY;
		this.timer = 30;
		this.spriteId = 36;
		this.sheetId = 34;
		super.owner = base;
	}

	public final void render(Painter painter) {
		Image image;
		if (this.launched && (image = Effects.getImage(this.sheetId)) != null) {
			for(int i = 0; i < this.angles.length; ++i) {
				// cos and sin results are divided by 1024, so a value of 1024 places the copy 30
				// pixels from the centre.
				painter.drawRegion(image, 0, 0, Effects.getFrameWidth(this.sheetId), Effects.getFrameHeight(this.sheetId), 3, MathUtil.cos(this.angles[i]) * 30 / 1024 + this.x, MathUtil.sin(this.angles[i]) * 30 / 1024 + this.y, Painter.FLAG_2 | Painter.FLAG_1);
			}

			painter.drawRegion(image, 0, 0, Effects.getFrameWidth(this.sheetId), Effects.getFrameHeight(this.sheetId), 3, this.x, this.y, Painter.FLAG_2 | Painter.FLAG_1);
		}

	}

	public final void update() {
		++this.tick;
		// Launch depends on the global frame count, not this actor's age, so a new cannon may wait
		// up to nine updates, and timer keeps growing meanwhile.
		if (MainCanvas.frameCounter % 10 == 0) {
			this.launched = true;
			this.tick = 0;
			Effects.spawnEffect(this.x, this.targetY, 0);
		}

		if (this.launched) {
			// Climb steps grow by one each update: launched at once, steps of 30, 31 and 32 lift
			// the shot 93 pixels in three updates.
			this.y -= this.timer;
		}

		++this.timer;
		// Drops once it is four frame heights above cameraY.
		if (this.y < BattleScreen.cameraY - (Effects.getFrameHeight(this.sheetId) << 2)) {
			this.launched = false;
			this.timer = 0;
			this.shell = new Projectile(this.x, this.y, this.x, this.targetY, (byte)this.sheetId, (byte)115, (byte)0, (byte)30);
			Actor shellActor = this.shell;
			Sprite shellOwner = super.owner;
			shellActor.owner = shellOwner;
			this.shell.setDamage(this.damage);
			game.net.handler.Effects.add(this.shell);

			for(int i = 0; i < this.angles.length; ++i) {
				// The side shells sit 20 pixels out at 0, 90, 180 and 270 degrees and start 0, 60,
				// 120 and 180 pixels higher than the shot.
				this.shell = new Projectile((short)(MathUtil.cos(this.angles[i]) * 20 / 1024 + this.x), (short)(MathUtil.sin(this.angles[i]) * 20 / 1024 + this.y - i * 60), (short)(MathUtil.cos(this.angles[i]) * 20 / 1024 + this.x), (short)(MathUtil.sin(this.angles[i]) * 20 / 1024 + this.targetY), (byte)this.sheetId, (byte)27, (byte)0, (byte)35);
				shellActor = this.shell;
				shellOwner = super.owner;
				shellActor.owner = shellOwner;
				this.shell.setDamage(this.damage);
				game.net.handler.Effects.add(this.shell);
				this.shell = null;
			}

			this.finished = true;
		}

	}
}
