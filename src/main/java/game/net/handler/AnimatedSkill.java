package game.net.handler;

import app.game.BattleScreen;
import com.code.main.MainCanvas;
import game.effects.ExplosionBurst;
import app.scene.SkillEffect;

// ---------------------------------------------------------------------------
// Skill animation sprite with multi-phase attack effects
// ---------------------------------------------------------------------------
public final class AnimatedSkill extends Monster3 {

	private int counter;

	public AnimatedSkill() {
	}

	public AnimatedSkill(int id) {
		super(id);
	}

	public final void update() {
		super.update();
	}

	public final void updateAttack() {
		super.updateAttack();
		short state = (short) this.attackType;
		if (state == 15) {
			// The effect is only added while the animation is on its very first frame (row 0,
			// index 0).
			if (this.frameRow == 0 && this.frameCol == 0) {
				Effects.add(new SkillEffect(14, this, super.targets, super.damages));
				return;
			}

			return;
		}

		if (state == 14) {
			this.counter = 0;
			if (this.frameRow == 0 && this.frameCol == 0) {
				int i = 0;
				// damages is indexed in step with targets, so it must hold at least targets.size()
				// entries. Null targets are skipped, but the index still advances.
				while (i < super.targets.size()) {
					Sprite target;
					if ((target = (Sprite) super.targets.get(i)) != null)
						MainCanvas.mainMenu.addMessage(String.valueOf(String.valueOf(new StringBuilder().append("-").append(super.damages[i]))), 2, target.x, target.y - 35, -1, -2);
					++i;
				}

				return;
			}

			return;
		}

		if (state == 16) {
			if (this.frameRow == 0 && this.frameCol == 0) {
				int i;
				for (i = 0; i < super.targets.size(); i++) {
					Sprite target;
					if ((target = (Sprite) super.targets.get(i)) != null) {
						// One burst per non-null target, and the index passed in stays aligned
						// with damages.
						Effects.add(new ExplosionBurst(target, i + 5, super.damages[i]));
					}
				}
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

			// frameRow and frameCol must lie inside the table of the current state and variant.
			// Otherwise the array access throws.
			byte[] row = rows[this.frameRow];
			this.animFrame = row[this.frameCol];
			this.frameCol++;
			if (this.frameCol > row.length - 1) {
				this.frameRow++;
				this.frameCol = 0;
				if (this.frameRow > rows.length - 1) {
					// After the last frame, the next call replays this row from its first frame.
					// The listener is never marked finished here.
					if (state == 9) {
						this.frameRow = rows.length - 1;
						this.animFrame = row[this.frameCol];
						return;
					}

					// Every other state wraps to row 0 and reports completion through the
					// listener.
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

		// Without a frame table, only mapLayer is reset. The row and index keep their values.
		this.mapLayer = 0;
	}

	public final void startAttack(int value) {
		super.startAttack(value);
		this.counter = 0;
	}
}
