/*
 * Moves a looping animated shot along its precomputed path, one point per update, and settles the
 * hit when it arrives. The update that steps past the last point pins that point to the target and
 * marks the shot finished. On that update it applies the owner's status to a target at zero or
 * less hp, or refreshes a living one, then attaches a SkillEffect for shotIndex at the target and
 * reports the damage.
 */
package game.effects;

import game.net.handler.Player2;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;

/**
 * Projectile variant that cycles its animation frames. On arrival it attaches a SkillEffect for
 * shotIndex to the target.
 */
public final class AnimatedShot extends Projectile {
   public int shotIndex;

   public AnimatedShot(short x, short y, Sprite owner, byte kind, byte speed, byte arc, byte delay, int effectId) {
      super(x, y, owner, kind, (byte)45, (byte)-2, delay, effectId);
   }

   public final void update() {
      try {
         ++this.frame;
         if (this.frame >= Effects.getFrameCount(this.kind)) {
            this.frame = 0;
         }

         if (this.index < this.xs.length) {
            ++this.index;
         }

         // With a four-point path, index 3 becomes 4 here and is clamped back to 3, the last slot,
         // which then receives the target coordinates.
         if (this.index >= this.xs.length) {
            this.index = (short)(this.xs.length - 1);
            this.xs[this.index] = this.targetX;
            this.ys[this.index] = this.targetY;
            super.finished = true;
            if (super.target.getHp() <= 0) {
               Player2.applyStatus(super.target, super.owner.objectId);
            } else {
        		super.target.refresh();
        	 }
        	  
        	
            SkillEffect skill;
            (skill = new SkillEffect(this.shotIndex, super.x, super.y, 0L)).x = super.target.x;
            skill.y = super.target.y;
            super.target.addEffect(skill, super.target.x, super.target.y);
            
         }

         if (super.finished) {
            if (super.damage == 0) {
               super.noDamage = true;
            }

            super.showDamage(super.damage, 0, this.targetX, this.targetY, (super.owner.x > this.targetX) ? -1 : 1);
         }
      } catch (Exception e) {
         // Any exception thrown in this step ends the shot instead of leaving it running.
         super.finished = true;
      }

   }
}
