package game.effects;

import app.map.ObjectList;
import game.net.handler.DelaySkill;
import game.net.handler.Effects;
import game.net.handler.Player2;
import game.net.handler.Sprite;

/**
 * Stays on a DelaySkill holder. When that skill triggers, it fires one AnimatedShot from the holder at
 * each sprite in targets.
 */
public final class TargetedProjectile extends Projectile {
  /**
   * The DelaySkill that holds this effect and fires the shots.
   */
  public DelaySkill holder;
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
    if (this.frame >= game.effects.Effects.getFrameCount(this.kind)) {
      this.frame = 0;
    }

    if (this.holder != null) {
      this.xs[0] = ((Sprite) this.holder).x;
      this.ys[0] = ((Sprite) this.holder).y - ((Player2) this.holder).height;

      // Ends without firing as soon as the holder leaves map layer 3.
      if (this.holder.mapLayer != 3) {
        this.finished = true;
        return;
      }

      if (this.holder.moving2) {
        this.finished = true;

        int count = this.targets.size();
        for (int i = 0; i < count; i++) {
          Sprite t = (Sprite) this.targets.get(i);

          AnimatedShot shot = new AnimatedShot(
              ((Sprite) this.holder).x,
              (short) (((Sprite) this.holder).y - ((Player2) this.holder).height),
              t,
              (byte) 0x77,
              (byte) 45,
              (byte) -2,
              (byte) 32,
              (-t.getHeight() << 1) / 3);

          // values needs at least as many entries as targets.
          shot.damage = this.values[i];
          shot.owner = this.holder;
          shot.shotIndex = 233;

          Effects.add(shot);
        }
      }
    }
  }
}
