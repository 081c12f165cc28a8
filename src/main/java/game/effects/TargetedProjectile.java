package game.effects;

import app.map.ObjectList;
import game.net.handler.DelaySkill;
import game.net.handler.Effects;
import game.net.handler.Player2;
import game.net.handler.Sprite;

/**
 * Stays on a DelaySkill holder. When that skill triggers, it fires one Shot from the holder at
 * each sprite in targets.
 */
public final class TargetedProjectile extends Projectile {
  /**
   * Hides Projectile's target field, so code here reads this DelaySkill, not the inherited one.
   */
  public DelaySkill target;
  public ObjectList targets = new ObjectList();

  /**
   * A one-point path, so the inherited render always draws at xs[0] and ys[0].
   */
  public TargetedProjectile() {
    this.xs = new int[1];
    this.ys = new int[1];
  }

  /**
   * Left empty so the one-point arrays are never replaced by a computed path.
   */
  public final void computeTrajectory() {
  }

  public final void update() {
    this.frame++;
    if (this.frame >= EffectSprites.loadState(this.kind)) {
      this.frame = 0;
    }

    if (this.target != null) {
      this.xs[0] = ((Sprite) this.target).x;
      this.ys[0] = ((Sprite) this.target).y - ((Player2) this.target).height;

      // Ends without firing as soon as the holder leaves map layer 3.
      if (this.target.mapLayer != 3) {
        this.finished = true;
        return;
      }

      if (this.target.triggered) {
        this.finished = true;

        int count = this.targets.size();
        for (int i = 0; i < count; i++) {
          Sprite t = (Sprite) this.targets.get(i);

          Shot shot = new Shot(
              ((Sprite) this.target).x,
              (short) (((Sprite) this.target).y - ((Player2) this.target).height),
              t,
              (byte) 0x77,
              (byte) 45,
              (byte) -2,
              (byte) 32,
              (-t.getHeight() << 1) / 3);

          // chainIndexes needs at least as many entries as targets.
          shot.chainIndex = this.chainIndexes[i];
          shot.source = this.target;
          shot.variant = 233;

          Effects.spawn(shot);
        }
      }
    }
  }
}
