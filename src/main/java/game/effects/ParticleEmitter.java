/*
 * A one-shot burst whose behaviour is chosen by the kind passed to the constructor. Kinds 0 to 3
 * scatter a random number of Battler particles with upward velocity and alternating horizontal
 * direction. These particles are drawn from a SpriteSheet and the burst ends after life updates.
 * Kind 4 sends 16 rays outward in a ring, with positions kept in thousandths of a pixel, and ends
 * once no ray is moving or counting down. The constructor, render and update all switch on the
 * same kind, so a new kind needs a case in each.
 */
package game.effects;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.map.ObjectList;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Battler;
import game.net.handler.SpriteSheet;

public final class ParticleEmitter extends Actor {
	private SpriteSheet sheet;
	private int kind;
	private int frame;
	private ObjectList particles;
	private int life;
	private int scale;
	private int phase;
	private ObjectList rays;

	public ParticleEmitter(int id, int originX, int originY) {
		this.particles = new ObjectList();
		this.rays = new ObjectList();
		this.kind = id;
		this.x = (short) originX;
		this.y = (short) originY;
		int spriteId = 0;

		switch (id) {
			case 0:
			case 2:
			case 3:
				if (id == 0) {
					spriteId = 39;
				} else if (id == 2) {
					spriteId = 114;
				} else if (id == 3) {
					spriteId = 112;
				}

				sheet = new SpriteSheet(spriteId);
				int count = ChunkManager.randomRange(7, 12);
				life = 12;

				for (int idx = 0; idx < count; idx++) {
					Battler particle = new Battler();
					// Jitter and a random phase start each particle at a different spot and
					// animation frame; even indices flip the horizontal velocity so the burst
					// spreads both ways.
					particle.posX = originX + ChunkManager.randomNonZero(4);
					particle.posY = originY + ChunkManager.randomNonZero(5);
					particle.phase = ChunkManager.randomBelow(sheet.frameCount);
					particle.velocityY = -ChunkManager.randomRange(5, 9);
					particle.velocityX = ChunkManager.randomRange(0, 3);
					if (idx % 2 == 0) {
						particle.velocityX = -particle.velocityX;
					}
					particles.add(particle);
				}
				break;
			case 1:
				sheet = new SpriteSheet(113);
				count = ChunkManager.randomRange(4, 6);
				life = 12;

				for (int idx = 0; idx < count; idx++) {
					Battler particle = new Battler();
					particle.posX = originX + ChunkManager.randomNonZero(4);
					particle.posY = originY + ChunkManager.randomNonZero(5);
					particle.phase = ChunkManager.randomBelow(sheet.frameCount);
					particle.velocityY = -ChunkManager.randomRange(6, 9);
					particle.velocityX = ChunkManager.randomRange(1, 4);
					if (idx % 2 == 0) {
						particle.velocityX = -particle.velocityX;
					}
					particles.add(particle);
				}
				break;
			case 4:
				sheet = new SpriteSheet(130);
				life = 25;
				scale = 5;

				for (int index = 0; index < 16; index++) {
					Battler particle = new Battler();
					// Ray positions are stored multiplied by 1000 and divided back in render, so a
					// velocityX of 10240 moves a ray 10 pixels.
					particle.posX = x * 1000;
					particle.posY = y * 1000;
					// index*225/10 spaces the 16 angles about 22.5 degrees apart (0, 22, 45, 67
					// and so on); doubling the horizontal part makes the ring twice as wide as it
					// is tall.
					particle.velocityX = 2 * MathUtil.cos(index * 225 / 10) * scale;
					particle.velocityY = 1 * MathUtil.sin(index * 225 / 10) * scale;
					// pivotX holds the ray's state: 0 means moving and drawn, a positive value
					// means counting down after life, and -1 means removed.
					particle.pivotX = 0;
					rays.add(particle);
				}
				break;
		}
	}

	public final void render(Painter painter) {
		int i;
		Battler particle;
		SpriteSheet spriteSheet;
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				for (i = 0; i < particles.size(); ++i) {
					particle = (Battler) particles.get(i);
					// With life 12, particles show their own phase for the first 8 updates; after
					// that, phase 0 is drawn as frame 3.
					if (frame < (life / 3) << 1) {
						if (sheet == null) {
							continue;
						}

						spriteSheet = sheet;
						int phaseFrame = particle.phase;
						spriteSheet.draw(phaseFrame, particle.posX, particle.posY, 0, 3, painter);
					} else {
						if (sheet == null) {
							continue;
						}

						spriteSheet = sheet;
						int frameIndex = particle.phase == 0 ? 3 : particle.phase;
						spriteSheet.draw(frameIndex, particle.posX, particle.posY, 0, 3, painter);
					}
				}
				break;
			case 4:
				if (sheet == null) {
					break;
				}

				for (i = 0; i < rays.size(); ++i) {
					particle = (Battler) rays.get(i);
					if (particle.pivotX == 0) {
						sheet.draw(phase, particle.posX / 1000, particle.posY / 1000, 0, 3, painter);
					}
				}
				break;
		}

	}

	public final void update() {
		++frame;
		int i;
		Battler particle;
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
				for (i = 0; i < particles.size(); ++i) {
					particle = (Battler) particles.get(i);
					particle.advance();
					// Incrementing velocityY every update slows the upward start speed and then
					// reverses it.
					++particle.velocityY;
				}

				if (frame >= life) {
					finished = true;
				}
				break;
			case 4:
				// phase cycles 0, 1, 2 and serves as the drawn frame for every ray.
				++phase;
				if (phase > 2) {
					phase = 0;
				}

				boolean done = true;

				for (i = 0; i < rays.size(); ++i) {
					particle = (Battler) rays.get(i);
					if (particle.pivotX == 0) {
						done = false;
						if (frame >= life) {
							particle.pivotX = 1;
						} else {
							particle.posX += particle.velocityX;
							particle.posY += particle.velocityY;
						}
					} else if (particle.pivotX > 0) {
						++particle.pivotX;
						// A stopped ray is removed when pivotX reaches 11, ten updates after life
						// runs out.
						if ((particle.pivotX - 1) / 2 >= 5) {
							particle.pivotX = -1;
							rays.remove(particle);
						}

						done = false;
					}
				}

				// done stays true only when no ray is still moving or counting down.
				if (done) {
					finished = true;
				}
		}

	}
}
