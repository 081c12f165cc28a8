/*
 * Makes a DelaySkill sprite hop from target to target. When no position is pending, update takes
 * the first non-null sprite off the target list, records a spot 32 pixels to its left, takes that
 * hit's damage from values by hit count and sets a 5-update cooldown. When the cooldown runs out,
 * the skill jumps there, a hit effect and a damage number play on that target, and the pending
 * spot is cleared for the next pick. Once the list is empty and the cooldown is over, the skill
 * goes back to its starting point on layer 0, and both its listener and this actor are finished.
 */
package game.effects;

import app.map.ObjectList;
import game.net.handler.Actor;
import game.net.handler.DelaySkill;
import game.net.handler.Sprite;
import game.net.handler.SkillEffect;

public final class Homing extends Actor {
   private ObjectList targets;
   private int lastX = -1;
   private int lastY = -1;
   private int hitCount = 0;
   private int[] origin;
   private DelaySkill holder;
   private int cooldown;

   public Homing(ObjectList targetList, DelaySkill skill, int[] damages) {
      this.targets = targetList;
      this.holder = skill;
      this.values = damages;
      // The cast means the skill must also be a Sprite. The position read here is where the skill
      // returns after the last hop.
      this.origin = new int[]{((Sprite)skill).x, ((Sprite)skill).y};
      this.hitCount = 0;
   }

   public final void update() {
      if(this.holder == null) {
         this.finished = true;
      } else {
         // The counter drops on every update, and each pick or jump resets it to 5, so a jump
         // comes five updates after its pick.
         --this.cooldown;
         int count = this.targets.size();
         // {-100, -100} is kept only when no position is pending and no target is found, and it
         // means the hops are over.
         int[] position = new int[]{-100, -100};
         // A pending spot is reused until the jump, so no new target is taken while one is
         // waiting.
         if(this.lastX != -1 && this.lastY != -1) {
            position = new int[]{this.lastX, this.lastY};
         } else if(count > 0) {
            for(int index = 0; index < count; ++index) {
               Sprite sprite;
               if((sprite = (Sprite)this.targets.get(index)) != null) {
                  position[0] = sprite.x - 32;
                  position[1] = sprite.y;
                  this.target = sprite;
                  // Once hitCount passes the end of values, damage keeps the previous hit's value.
                  if(this.hitCount <= this.values.length - 1) {
                     this.damage = this.values[this.hitCount];
                  }

                  ++this.hitCount;
                  (new StringBuilder("Index Dame>> : ")).append(this.hitCount);
                  // Each picked target is removed, so the next pick starts again from the front of
                  // the list.
                  this.targets.removeAt(index);
                  this.cooldown = 5;
                  break;
               }

               // Null entries are dropped but still raise hitCount, which moves later hits further
               // along values.
               this.targets.removeAt(index);
               ++this.hitCount;
            }
         }

         if(position[0] == -100 && position[1] == -100) {
            // no target left: put the skill back where it started
            if(this.cooldown <= 0) {
               this.holder.mapLayer = 0;
               ((Sprite)this.holder).x = (short)this.origin[0];
               ((Sprite)this.holder).y = (short)this.origin[1];
               // The home point is set to the restored position as well as x and y.
               this.holder.homeX = ((Sprite)this.holder).x;
               this.holder.homeY = ((Sprite)this.holder).y;
               if(this.holder.listener != null) {
                  this.holder.listener.finished = true;
               }

               this.finished = true;
            }
         } else {
            this.lastX = position[0];
            this.lastY = position[1];
            // Jumps once the cooldown has run out. Clearing lastX
            // and lastY lets the next update pick a new target.
            if(this.cooldown <= 0) {
               ((Sprite)this.holder).x = (short)this.lastX;
               ((Sprite)this.holder).y = (short)this.lastY;
               this.lastX = -1;
               this.lastY = -1;
               this.cooldown = 5;
               // The hit effect and the damage number play only when the picked target is still
               // set.
               if(super.target != null) {
                  SkillEffect trigger;
                  (trigger = new SkillEffect(230, this.x, this.y, 0L)).x = super.target.x;
                  ((Actor)trigger).y = super.target.y;
                  super.target.addEffect(trigger, super.target.x, super.target.y);
                  // A zero damage is shown as a no-damage hit.
                  if(this.damage == 0) {
                     this.noDamage = true;
                  }

                  int hitAmount = this.damage;
                  int hitX = super.target.x;
                  int hitY = super.target.y;
                  byte direction = 1;
                  if(super.target.x > this.lastX) {
                     direction = -1;
                  }

                  this.showDamage(hitAmount, 0, hitX, hitY, direction);
               }
            }
         }
      }

   }
}
