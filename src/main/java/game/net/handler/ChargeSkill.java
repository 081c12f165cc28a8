/*
 * Monster3 skill sprite whose attack step, after the base logic, queues a single SkillEffect on a
 * fixed frame column: column 8 for attack type 11, column 10 for type 13, and nothing for type 12.
 */
package game.net.handler;

import app.scene.SkillEffect;

// ---------------------------------------------------------------------------
// Skill sprite that fires its effect once on a fixed animation frame
// ---------------------------------------------------------------------------
public final class ChargeSkill extends Monster3 {

	public ChargeSkill() {
	}

	public ChargeSkill(int id) {
		super(id);
	}

	public final void update() {
		super.update();
	}

	public final void updateAttack() {
		super.updateAttack();
		short state;
		if ((state = (short) this.attackType) == 11) {
			// attacking latches as soon as the effect is queued, so later ticks that land on
			// column 8 add no second effect.
			if (!super.attacking && this.frameCol == 8) {
				Effects.add(new SkillEffect((short) this.attackType, this, super.targets, super.damages));
				super.attacking = true;
				return;
			}

			return;
		}

		if (state == 12) {
			return;
		}

		if (state == 13) {
			if (!super.attacking && this.frameCol == 10) {
				Effects.add(new SkillEffect((short) this.attackType, this, super.targets, super.damages));
				super.attacking = true;
			}
		}
	}
}
