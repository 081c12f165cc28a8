package game.effects;

import game.net.handler.Actor;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;

/**
 * This effect is already finished when constructed; its only later work is the cast in update.
 */
public final class Launcher extends Actor {
   public Launcher(Sprite sprite, int skillIndex) {
      super.owner = sprite;
      SkillEffect skill;
      (skill = new SkillEffect(skillIndex, super.x, super.y, 0L)).x = ((Sprite)super.owner).x;
      // Half the owner's height is added so the skill is centred on the body. Example: a height of
      // 40 places it 20 pixels below y.
      skill.y = (short)(((Sprite)super.owner).y + super.owner.getHeight() / 2);
      super.owner.addEffect(skill, ((Sprite)super.owner).x, ((Sprite)super.owner).y + super.owner.getHeight() / 2);
      super.owner.refresh();
      this.finished = true;
   }

   public final void update() {
      super.update();
      // Casting is skipped when there is no owner.
      if (super.finished && super.owner != null) {
         if (super.effectId == 0) {
            super.noEffect = true;
         }

         super.castEffect(super.effectId, 0, ((Sprite)super.owner).x, ((Sprite)super.owner).y, 1);
      }
   }
}
