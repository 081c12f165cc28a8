package game.effects;

import app.map.ObjectList;
import game.net.handler.Actor;
import game.net.handler.DelaySkill;
import game.net.handler.MovableSprite;
import game.net.handler.Sprite;
import game.net.handler.Trigger;

/**
 * Moves the skill sprite onto each target in turn, one hit per pick, then puts it back at its
 * starting point once the list is empty.
 */
public final class Homing extends Actor {
   private ObjectList targets;
   private int lastX = -1;
   private int lastY = -1;
   private int hitCount = 0;
   private int[] origin;
   private DelaySkill target;
   private int cooldown;

   public Homing(ObjectList targetList, DelaySkill skill, int[] damages) {
      this.targets = targetList;
      this.target = skill;
      this.values = damages;
      // Start position of the skill, kept so it can be put back after the last target.
      this.origin = new int[]{((Sprite)skill).x, ((Sprite)skill).y};
      this.hitCount = 0;
   }

   public final void update() {
      if(this.target == null) {
         this.done = true;
      } else {
         --this.cooldown;
         int count = this.targets.size();
         // (-100, -100) means no target was picked this update. A target whose offset position
         // equals it is treated as none.
         int[] position = new int[]{-100, -100};
         // A picked position is kept across updates until the jump to it happens.
         if(this.lastX != -1 && this.lastY != -1) {
            position = new int[]{this.lastX, this.lastY};
         } else if(count > 0) {
            for(int index = 0; index < count; ++index) {
               Sprite sprite;
               if((sprite = (Sprite)this.targets.get(index)) != null) {
                  // Lands 32 pixels left of the target.
                  position[0] = sprite.x - 32;
                  position[1] = sprite.y;
                  this.owner = sprite;
                  // Once hitCount passes the end of values, amount keeps the previous hit's value.
                  if(this.hitCount <= this.values.length - 1) {
                     this.amount = this.values[this.hitCount];
                  }

                  ++this.hitCount;
                  (new StringBuilder("Index Dame>> : ")).append(this.hitCount);
                  this.targets.removeAt(index);
                  // Holds off both the next jump and the final return for 5 updates.
                  this.cooldown = 5;
                  break;
               }

               // Null entries are dropped too, and they still advance hitCount.
               this.targets.removeAt(index);
               ++this.hitCount;
            }
         }

         if(position[0] == -100 && position[1] == -100) {
            // no target left: put the skill back where it started
            if(this.cooldown <= 0) {
               this.target.layer = 0;
               ((Sprite)this.target).x = (short)this.origin[0];
               ((Sprite)this.target).y = (short)this.origin[1];
               this.target.homeX = ((Sprite)this.target).x;
               ((MovableSprite)this.target).homeY = ((Sprite)this.target).y;
               if(this.target.owner != null) {
                  this.target.owner.done = true;
               }

               this.done = true;
            }
         } else {
            this.lastX = position[0];
            this.lastY = position[1];
            // Jumps only when both coordinates differ and the cooldown has run out. Clearing lastX
            // and lastY lets the next update pick a new target.
            if(((Sprite)this.target).x != this.lastX && ((Sprite)this.target).y != this.lastY && this.cooldown <= 0) {
               ((Sprite)this.target).x = (short)this.lastX;
               ((Sprite)this.target).y = (short)this.lastY;
               this.lastX = -1;
               this.lastY = -1;
               this.cooldown = 5;
               if(super.owner != null) {
                  Trigger trigger;
                  (trigger = new Trigger(230, this.x, this.y, 0L)).x = ((Sprite)super.owner).x;
                  ((Actor)trigger).y = ((Sprite)super.owner).y;
                  super.owner.addEffect(trigger, ((Sprite)super.owner).x, ((Sprite)super.owner).y);
                  // A zero amount is shown as a no-damage hit.
                  if(this.amount == 0) {
                     this.noDamage = true;
                  }

                  int hitAmount = this.amount;
                  int hitX = ((Sprite)super.owner).x;
                  int hitY = ((Sprite)super.owner).y;
                  byte direction = 1;
                  if(((Sprite)super.owner).x > this.lastX) {
                     direction = -1;
                  }

                  this.addHitEffect(hitAmount, 0, hitX, hitY, direction);
               }
            }
         }
      }

   }
}
