/*
 * A falling strike that starts 100 pixels above the given point and waits a random 6, 9 or 15
 * updates. It then drops with growing speed while four images orbit its centre. On reaching
 * groundY it calls Effects.play and Effects.spawnEffect and shows damage pushed away from the
 * owner's side. It applies a status when the target's hp is at or below zero.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class Ripple extends Actor {
	private short speed;
	private int[] startDelays;
	private int groundY;
	private int delay;
	private int imageId;
	private short[] angles;

	public Ripple(short originX, short originY, int damage, BaseSprite base, Sprite sprite) {
		this.startDelays = new int[]{15, 6, 9};
		this.angles = new short[]{0, 90, 180, 270};
		this.x = originX;
		this.y = (short) (originY - 100);
		this.groundY = originY;
		this.speed = 20;
		super.layer = 11;
		this.delay = this.startDelays[Math.abs(MainCanvas.random.nextInt() % this.startDelays.length)];
		Effects.spawnEffect(originX, originY, 26);
		this.imageId = 34;
		this.damage = damage;
		super.owner = base;
		super.target = sprite;
	}

	public final void render(Painter painter) {
		for(int i = 0; i < this.angles.length; ++i) {
			Image image;
			if ((image = Effects.getImage(this.imageId)) != null) {
				painter.drawImage(image, MathUtil.cos(this.angles[i]) * 15 / 1024 + this.x, MathUtil.sin(this.angles[i]) * 15 / 1024 + this.y, Painter.FLAG_2 | Painter.FLAG_1);
			}
		}

	}

	public final void update() {
		if (this.delay >= 0) {
			--this.delay;
		}

		for(int i = 0; i < this.angles.length; ++i) {
			short[] angleValues = this.angles;
			angleValues[i] = (short)(angleValues[i] + 36);
			// Each image turns 36 degrees per update and wraps to 0 once past 360.
			if (this.angles[i] > 360) {
				this.angles[i] = 0;
			}
		}

		if (this.delay < 0) {
			this.y += this.speed;
			this.speed += 5;
		}

		// The check looks one step ahead, so the strike snaps to groundY instead of passing it.
		// Steps of 20, 25 and 30 leave it 25 pixels above, and the next step of 35 lands it.
		if (this.y + this.speed > this.groundY) {
			this.y = (short) this.groundY;
			this.finished = true;
			game.net.handler.Effects.play(330, this.x, this.y);
			Effects.spawnEffect(this.x, this.y, 115);
			if (this.damage > 0) {
				this.showDamage(this.damage, 0, this.x, this.y, super.owner.x > this.x ? -1 : 1);
			}

			if (super.target.getHp() <= 0) {
				Player2.applyStatus(super.target, super.owner.objectId);
			}
		}

	}
}
