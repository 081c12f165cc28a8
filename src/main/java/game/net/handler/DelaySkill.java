/*
 * Monster3 skill sprite that queues SkillEffects at chosen points of its attack animation and
 * steps its own frames through per-state frame tables. Attack type 8 fires once at row 1, column 1
 * and sets moving2 at row 2, column 9. Type 10 fires on every tick spent at row 1, column 7. Type
 * 9 first attaches a long-lived effect, then counts delay down before firing once. pursue advances
 * the frameRow and frameCol that updateAttack tests.
 */
package game.net.handler;

import app.game.BattleScreen;
import app.scene.SkillEffect;

// ---------------------------------------------------------------------------
// Skill animation sprite with multi-phase attack effects; state 9 fires after a delay
// ---------------------------------------------------------------------------
public final class DelaySkill extends Monster3 {

	private int delay;

	public DelaySkill() {
	}

	public DelaySkill(int id) {
		super(id);
	}

	public final void update() {
		super.update();
	}

	public final void updateAttack() {
		super.updateAttack();
		short state = (short) this.attackType;
		if (state == 8) {
			this.delay = 0;
			if (!super.attacking && this.frameRow == 1) {
				if (this.frameCol == 1) {
					Effects.add(new SkillEffect((short) this.attackType, this, super.targets, super.damages));
					super.attacking = true;
				}
			}

			if (!super.moving2 && this.frameRow == 2) {
				if (this.frameCol == 9) {
					super.moving2 = true;
					return;
				}

				return;
			}

			return;
		}

		if (state == 10) {
			this.delay = 0;
			if (this.frameRow == 1) {
				if (this.frameCol == 7) {
					Effects.add(new SkillEffect((short) this.attackType, this, super.targets, super.damages));
					return;
				}

				return;
			}

			return;
		}

		if (state == 9) {
			if (!super.attacking) {
				super.attacking = true;
				// The qualified name is needed because the imported app.scene.SkillEffect has the
				// same simple name; this effect is kept as listener.
				super.listener = new game.net.handler.SkillEffect(231, super.x, super.y, -1L);
				super.listener.endTime = System.currentTimeMillis() + 1000000L;
				super.addEffect(super.listener, super.x, super.y);
				// Starting at 20, with one decrement per tick after the check, the check first
				// sees 0 on the 21st call; that call queues the effect and sets moving2, which
				// stops the countdown.
				this.delay = 20;
				new StringBuilder().append("Tao eff con doi ").append(super.moving2);
			}

			if (!super.moving2) {
				if (this.delay <= 0) {
					super.moving2 = true;
					Effects.add(new SkillEffect((short) this.attackType, this, super.targets, super.damages));
					new StringBuilder().append("Time delay :").append(this.delay);
				}

				this.delay--;
			}
		}
	}

	// Steps through the animation frames of the current state; state 9 holds its last row.
	public final void pursue() {
		short state = (short) this.attackType;
		Object entry;
		if ((entry = BattleScreen.itemTable.lookup(String.valueOf(state))) != null) {
			MapData2 data = (MapData2) entry;
			byte[][] rows = data.layerA;
			if (this.dir == 1) {
				rows = data.layerB;
			}

			byte[] row = rows[this.frameRow];
			this.animFrame = row[this.frameCol];
			this.frameCol++;
			if (this.frameCol > row.length - 1) {
				this.frameRow++;
				this.frameCol = 0;
				if (this.frameRow > rows.length - 1) {
					// Type 9 stays on its last row: frameCol is back at 0, so the next calls
					// replay that row instead of wrapping.
					if (state == 9) {
						this.frameRow = rows.length - 1;
						this.animFrame = row[this.frameCol];
						return;
					}

					// Other types restart at row 0, clear the frame and the layer, and mark any
					// listener effect finished.
					this.frameRow = 0;
					this.animFrame = 0;
					this.mapLayer = 0;
					if (this.listener != null) {
						this.listener.finished = true;
					}
				}
			}

			return;
		}

		this.mapLayer = 0;
	}

	public final void startAttack(int value) {
		super.startAttack(value);
		this.delay = 0;
	}
}
