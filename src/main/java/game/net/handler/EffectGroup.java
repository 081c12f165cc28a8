/*
 * Animates a screen-wide particle effect, using Battler objects as particles whose fields hold
 * speed class, frame phase and drift. The constructor picks an image, folds types 4 and 5 into
 * type 3, and scatters the particles around the camera with positions stored times 10. update
 * moves each particle by a type-specific step plus the shared drift that updateShared varies, and
 * respawns particles that leave the view; render draws only the visible ones. After the duration,
 * leaving particles are dropped, and the empty group removes itself from
 * BattleScreen.effectGroups.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.effects.Effects;
import javax.microedition.lcdui.Image;

public final class EffectGroup extends Actor {

	/**
	 * 0 draws plain streaks, 1 and 2 draw image rows, and 3 also stands for requested types 4 and
	 * 5; other values match no case in render or update.
	 */
	private byte effectType = 0;
	private int count = 0;
	/**
	 * Lifetime compared with whole seconds since startTime; zero or less never expires.
	 */
	private int duration;
	private int startTime;
	private ObjectList particles = new ObjectList();

	/**
	 * Drift strength shared by all groups; 5 is the rest level that updateShared raises and decays
	 * back to.
	 */
	private static int speedLevel = 5;
	private static int cooldown;
	/**
	 * Fixed when the class is initialised; every step adds speedLevel * baseSpeed to posX.
	 */
	private static int baseSpeed = ChunkManager.randomPick(1, -1);
	private short imageId;

	public EffectGroup(byte effectType, boolean init, int count, int duration) {

		this.duration = duration;
		this.startTime = (int) (GameUtils.now() / 1000);
		this.effectType = effectType;
		this.count = count;

		// Types 4 and 5 differ from 3 only in image; type 0 keeps imageId 0 and draws rectangles.
		switch (effectType) {
			case 1:
				imageId = 122;
				break;
			case 2:
				imageId = 123;
				break;
			case 3:
				imageId = 121;
				this.effectType = 3;
				break;
			case 4:
				imageId = 124;
				this.effectType = 3;
				break;
			case 5:
				imageId = 125;
				this.effectType = 3;
				break;
		}

		for (int i = 0; i < count; i++) {
			// Stored times 10 so steps can be tenths of a pixel; x starts half a screen left of
			// the camera plus a random part of two widths, and y starts two screen heights above
			// cameraY plus a random part.
			Battler battler = new Battler(
					(BattleScreen.cameraX - MainCanvas.screenCenterX
							+ ChunkManager.randomIndex(MainCanvas.screenWidth << 1)) * 10,
					(BattleScreen.cameraY - (MainCanvas.screenHeight << 1)
							+ ChunkManager.randomIndex(MainCanvas.screenHeight << 1)) * 10);

			// Reads the requested type for 2 but the remapped field for 3, so requested types 2 to
			// 5 roll randomIndex(3) and types 0 and 1 roll randomIndex(4).
			if (effectType != 2 && this.effectType != 3)
				battler.damage = ChunkManager.randomIndex(4);
			else
				battler.damage = ChunkManager.randomIndex(3);

			// maxHp is 16 plus a multiple of 4, so maxHp / 4 splits type 1's armor cycle evenly
			// into four rows.
			battler.maxHp = 16 + (ChunkManager.randomIndex(3) << 2);
			battler.hitHeight = ChunkManager.randomPick(-1, 1);
			battler.armor = ChunkManager.randomIndex((battler.maxHp));
			battler.kind = (byte) ChunkManager.randomIndex(20);

			this.particles.add(battler);
		}
	}

	public final void render(Painter painter) {
		MainCanvas.resetGraphics(painter);
		painter.translate(-BattleScreen.cameraX, -BattleScreen.cameraY);

		Battler particle;
		switch (this.effectType) {
			case 0:
				painter.setColor(0xFFDDDDDD);

				for (int i = 0; i < this.count; i++) {
					// Visible means strictly inside the camera's x span and below its top edge;
					// there is no bottom check.
					if ((particle = (Battler) this.particles.get(i)).posX / 10 > BattleScreen.cameraX
							&& particle.posX / 10 < BattleScreen.cameraX + MainCanvas.screenWidth
							&& particle.posY / 10 > BattleScreen.cameraY)
						painter.fillRect(particle.posX / 10, particle.posY / 10, 1, particle.damage + 2);
				}
				return;
			case 2:
				Image image;
				if ((image = Effects.getImage(this.imageId)) != null) {
					for (int i = 0; i < this.count; i++) {
						if ((particle = (Battler) this.particles.get(i)).posX / 10 > BattleScreen.cameraX
								&& particle.posX / 10 < BattleScreen.cameraX + MainCanvas.screenWidth
								&& particle.posY / 10 > BattleScreen.cameraY)
							painter.drawRegion(image, 0, 7 * particle.kind, 7, 7,
									0, particle.posX / 10, particle.posY / 10, 3);
					}
				}
				return;
			case 1:
				if ((image = Effects.getImage(this.imageId)) != null) {
					for (int i = 0; i < this.count; i++) {
						// Rows are 10 pixels tall: maxHp 20 and armor 13 give 13 / (20 / 4) = 2,
						// so the source y is 20.
						if ((particle = (Battler) this.particles.get(i)).posX / 10 > BattleScreen.cameraX
								&& particle.posX / 10 < BattleScreen.cameraX + MainCanvas.screenWidth
								&& particle.posY / 10 > BattleScreen.cameraY)
							painter.drawRegion(image, 0, particle.armor / ((particle.maxHp) / 4) * 10, 16, 10,
									0, particle.posX / 10, particle.posY / 10, 3);
					}
				}
				return;
			case 3:
				if ((image = Effects.getImage(this.imageId)) != null) {
					for (int i = 0; i < this.count; i++) {
						if ((particle = (Battler) this.particles.get(i)).posX / 10 > BattleScreen.cameraX
								&& particle.posX / 10 < BattleScreen.cameraX + MainCanvas.screenWidth
								&& particle.posY / 10 > BattleScreen.cameraY) {
							int frame;
							// damage 0 and 1 give fixed frames 3 and 2; damage 2 gives 1, which is
							// below 2, so the frame becomes kind / 10 and switches between 0 and 1
							// every 10 draws of a visible particle.
							if ((frame = (2 - particle.damage) + 1) < 2) {
								frame = particle.kind / 10;
							}

							painter.drawRegion(image, 0, frame * 10, 10, 10,
									0, particle.posX / 10, particle.posY / 10, 3);
							particle.kind++;

							if (particle.kind >= 20)
								particle.kind = 0;
						}
					}
				}
				return;
		}
	}

	public static void updateShared() {
		int chance = 1;
		// Only frames with frameCounter % 6 == 3 roll; otherwise chance stays 1 and no gust
		// starts.
		if (MainCanvas.frameCounter % 6 == 3) {
			chance = ChunkManager.randomIndex(15);
		}

		// A gust starts only from rest: speedLevel jumps to 5 plus randomIndex(20), and cooldown
		// holds it for 50 plus randomIndex(100) calls.
		if (chance == 0 && EffectGroup.speedLevel == 5) {
			EffectGroup.speedLevel = 5 + ChunkManager.randomIndex(20);
			EffectGroup.cooldown = 50 + ChunkManager.randomIndex(100);
		}

		if (EffectGroup.cooldown > 0) {
			EffectGroup.cooldown--;
		}

		// It then drops by one on frames where frameCounter % 4 == 2, so level 12 needs 7 such
		// frames to reach 5 again.
		if (EffectGroup.cooldown == 0
				&& EffectGroup.speedLevel > 5
				&& MainCanvas.frameCounter % 4 == 2) {
			EffectGroup.speedLevel--;
		}
	}

	public final void update() {
		// Expiry only sets finished; resetParticle then drops each particle as it leaves instead
		// of respawning it.
		if (this.duration > 0
				&& GameUtils.now() / 1000L - this.startTime > this.duration) {
			this.finished = true;
		}

		switch (effectType) {
			case 0:
				for (int i = 0; i < this.count; i++) {
					Battler particle = (Battler) this.particles.get(i);
					// Tenths of a pixel per update: damage 0 falls 15 + 9 = 24, and damage 3 falls
					// 60.
					particle.posY += (particle.damage + 1) * 15 + (3 - particle.damage) * 3;
					particle.hitWidth++;
					// Shift binds looser than +, giving (4 - damage) * 2: damage 0 with speedLevel
					// 5 and baseSpeed 1 moves 8 + 5 = 13.
					particle.posX += ((3 - particle.damage) + 1 << 1)
							+ speedLevel * baseSpeed;

					// The lower bound sits (4 - damage) * 50 pixels above screenHeight +
					// scrollOffset, which is 200 for damage 0 and 50 for damage 3; the other sides
					// use a screenCenterX margin.
					if (particle.posY / 10 < BattleScreen.cameraY - MainCanvas.screenCenterX
							|| particle.posY / 10 > BattleScreen.cameraY + MainCanvas.screenHeight
									+ MainCanvas.scrollOffset - (4 - particle.damage) * 50
							|| particle.posX / 10 < BattleScreen.cameraX - MainCanvas.screenCenterX
							|| particle.posX / 10 > BattleScreen.cameraX + MainCanvas.screenWidth
									+ MainCanvas.screenCenterX) {
						this.resetParticle(particle);
					}
				}
				return;
			case 1:
				for (int i = 0; i < this.count; i++) {
					Battler particle = (Battler) this.particles.get(i);
					// Moves one pixel down per update, and sideways by hitHeight pixels plus the
					// shared drift.
					particle.posY += 10;
					particle.posX += particle.hitHeight * 10
							+ speedLevel * baseSpeed;
					particle.armor += 1;
					if (particle.armor >= particle.maxHp)
						particle.armor = 0;

					if (particle.posY / 10 < BattleScreen.cameraY - MainCanvas.screenCenterX
							|| particle.posY / 10 > BattleScreen.cameraY + MainCanvas.screenHeight
									+ MainCanvas.scrollOffset - (4 - particle.damage) * 50
							|| particle.posX / 10 < BattleScreen.cameraX - MainCanvas.screenCenterX
							|| particle.posX / 10 > BattleScreen.cameraX + MainCanvas.screenWidth
									+ MainCanvas.screenCenterX) {
						this.resetParticle(particle);
					}
				}
				return;
			case 2:
				for (int i = 0; i < this.count; i++) {
					Battler particle = (Battler) this.particles.get(i);
					// damage 0 falls 12 tenths and damage 2 falls 18.
					particle.posY += (particle.damage + 4) * 3;
					particle.posX += ((particle.damage + 1 << 1))
							+ speedLevel * baseSpeed;

					if (particle.posY / 10 < BattleScreen.cameraY - MainCanvas.screenCenterX
							|| particle.posY / 10 > BattleScreen.cameraY + MainCanvas.screenHeight
									+ MainCanvas.scrollOffset - (4 - particle.damage) * 50
							|| particle.posX / 10 < BattleScreen.cameraX - MainCanvas.screenCenterX
							|| particle.posX / 10 > BattleScreen.cameraX + MainCanvas.screenWidth
									+ MainCanvas.screenCenterX) {
						this.resetParticle(particle);
					}
				}
				return;
			case 3:
				for (int i = 0; i < this.count; i++) {
					Battler particle = (Battler) this.particles.get(i);
					particle.posY += (particle.damage + 2) * 5;
					particle.posX += (particle.damage + 1 << 1)
							+ speedLevel * baseSpeed;

					if (particle.posY / 10 < BattleScreen.cameraY - MainCanvas.screenCenterX
							|| particle.posY / 10 > BattleScreen.cameraY + MainCanvas.screenHeight
									+ MainCanvas.scrollOffset - (4 - particle.damage) * 50
							|| particle.posX / 10 < BattleScreen.cameraX - MainCanvas.screenCenterX
							|| particle.posX / 10 > BattleScreen.cameraX + MainCanvas.screenWidth
									+ MainCanvas.screenCenterX) {
						this.resetParticle(particle);
					}
				}
				return;
		}
	}

	/**
	 * Once finished, a particle is removed instead of respawned, and count is updated so the paint
	 * and update loops stay within the list. When the last one goes, the group removes itself from
	 * BattleScreen.effectGroups.
	 */
	private void resetParticle(Battler particle) {
		if (this.finished) {
			this.particles.remove(particle);
			this.count = this.particles.size();

			if (this.particles.size() == 0) {
				BattleScreen.effectGroups.remove(this);
			}
		} else {
			// Respawns around cameraY - scrollOffset rather than above the view as in the
			// constructor, and rerolls damage with the same per-type split.
			particle.posY = (BattleScreen.cameraY - MainCanvas.scrollOffset
					+ ChunkManager.randomIndex(MainCanvas.screenHeight << 1)) * 10;
			particle.posX = (BattleScreen.cameraX - MainCanvas.screenCenterX
					+ ChunkManager.randomIndex(MainCanvas.screenWidth << 1)) * 10;

			if (this.effectType == 2 || this.effectType == 3)
				particle.damage = ChunkManager.randomIndex(3);
			else
				particle.damage = ChunkManager.randomIndex(4);
		}
	}
}
