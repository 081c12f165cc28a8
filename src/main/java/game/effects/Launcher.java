/*
 * Attaches a SkillEffect for the given index at the vertical middle of the target sprite and
 * refreshes the target, all in the constructor, which also sets finished. Each later update that
 * finds finished set and a target present reports the damage at the target's position, flagging
 * noDamage when it is zero.
 */
package game.effects;

import game.net.handler.Actor;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;

public final class Launcher extends Actor {
   public Launcher(Sprite sprite, int skillIndex) {
      super.target = sprite;
      SkillEffect skill;
      (skill = new SkillEffect(skillIndex, super.x, super.y, 0L)).x = super.target.x;
      skill.y = (short)(super.target.y + super.target.getHeight() / 2);
      super.target.addEffect(skill, super.target.x, super.target.y + super.target.getHeight() / 2);
      super.target.refresh();
      this.finished = true;
   }

   public final void update() {
      super.update();
      // The damage is shown only when there is a target.
      if (super.finished && super.target != null) {
         if (super.damage == 0) {
            super.noDamage = true;
         }

         super.showDamage(super.damage, 0, super.target.x, super.target.y, 1);
      }
   }
}
