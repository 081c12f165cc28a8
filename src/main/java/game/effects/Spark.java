/*
 * Flies a spark from its start point toward its victim, re-aiming at the victim's current position
 * on every update with a step of gravity, 15 pixels. An axis snaps onto the target once the
 * remaining gap is within that axis's step. Once both axes have arrived, a hit effect spawns on
 * the first such update and four copies of the sprite are drawn around the target. On the fifth
 * arrived update the damage is shown, a status or knockback is applied from the owner, and the
 * spark finishes. While off target on both axes it leaves two trail effects per update.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

// Flies toward its target; once both axes have arrived it plays the hit.
public final class Spark extends Actor {
   private int dx;
   private int dy;
   private int angle;
   private int frameRow = 3;
   private int startX;
   private int startY;
   private int frameIndex;
   private int ticks;
   private boolean visible;
   private short gravity;
   private short drag;
   private short speedX;
   private short speedY;
   private boolean hitX;
   private boolean hitY;
   private int diffX;
   private int diffY;

   public Spark(short startPosX, short startPosY, Sprite victim) {
      this.x = startPosX;
      super.y = startPosY;
      super.target = victim;
      // startX and startY hold the point being flown to, taken from the victim, not the spark's
      // own start.
      this.startX = victim.x;
      this.startY = victim.y;
      this.frameIndex = 16;
      this.gravity = 15;
      this.startY += 5;
   }

   private static void addEffect(int effectX, int effectY, int effectId) {
      Effects effect;
      // Each call adds a one-off effect at the given point and id to the handler's effect list.
      game.net.handler.Effects.add(effect = new Effects(effectX, effectY, effectId, 4));
   }

   public final void render(Painter painter) {
      if(this.visible) {
         Image image;
         if((image = Effects.getImage(this.frameIndex)) != null) {
            try {
               // The copies sit at (startX+15, startY-5), (startX-15, startY-5), (startX,
               // startY+5) and (startX, startY-15). Drawing exceptions are swallowed, so a failed
               // draw skips the rest of that frame.
               painter.drawRegion(image, 0, this.frameRow * Effects.getFrameHeight(this.frameIndex), Effects.getFrameWidth(this.frameIndex), Effects.getFrameHeight(this.frameIndex), 0, this.startX + 15, this.startY - 5, Painter.FLAG_2 | Painter.FLAG_1);
               painter.drawRegion(image, 0, this.frameRow * Effects.getFrameHeight(this.frameIndex), Effects.getFrameWidth(this.frameIndex), Effects.getFrameHeight(this.frameIndex), 0, this.startX - 15, this.startY - 5, Painter.FLAG_2 | Painter.FLAG_1);
               painter.drawRegion(image, 0, this.frameRow * Effects.getFrameHeight(this.frameIndex), Effects.getFrameWidth(this.frameIndex), Effects.getFrameHeight(this.frameIndex), 0, this.startX, this.startY + 10 - 5, Painter.FLAG_2 | Painter.FLAG_1);
               painter.drawRegion(image, 0, this.frameRow * Effects.getFrameHeight(this.frameIndex), Effects.getFrameWidth(this.frameIndex), Effects.getFrameHeight(this.frameIndex), 0, this.startX, this.startY - 10 - 5, Painter.FLAG_2 | Painter.FLAG_1);
            } catch (Exception ignored) {
            }
         }
      }
   }

   public final void update() {
      // Follows the target each update, so the +5 from the constructor only lasts until the first
      // update.
      if(super.target != null) {
         this.startX = super.target.x;
         this.startY = super.target.y;
      }

      this.dx = (short)(this.startX - this.x);
      int targetY = this.startY;
      this.dy = (short)(targetY - super.y);
      // The angle points from the spark to the target, and the shift by 10 undoes the 1024 scale
      // of cos and sin, so each update moves about 15 pixels along that line.
      this.angle = MathUtil.angleOf(this.dx, this.dy);
      this.speedX = (short)(this.gravity * MathUtil.cos(this.angle) >> 10);
      this.speedY = (short)(this.gravity * MathUtil.sin(this.angle) >> 10);
      this.x += this.speedX;
      super.y += this.speedY;
      this.diffX = Math.abs(this.x - this.startX);
      this.diffY = Math.abs(super.y - this.startY);
      // Example, moving right from x 0 toward 40: x becomes 15 with a gap of 25, then 30 with a
      // gap of 10, which is at most 15, so x snaps to 40.
      if(this.diffX <= this.speedX) {
         this.x = (short)this.startX;
         this.hitX = true;
      }

      if(this.diffY <= this.speedY) {
         super.y = (short)this.startY;
         this.hitY = true;
      }

      // A target facing direction 1 on map layer 1 or 5 counts as reached at once.
      if(super.target.objectType == 1 && (super.target.getMapLayer() == 1 || super.target.getMapLayer() == 5)) {
         this.hitX = true;
         this.hitY = true;
      }

      if(this.hitX && this.hitY) {
         this.x = (short) this.startX;
         super.y = (short) this.startY;
         // ticks is 0 only on the first arrived update, so effect 54 spawns once.
         if(this.ticks <= 0) {
            addEffect(this.x, super.y, 54);
         }

         ++this.ticks;
         this.visible = true;
      }

      // ticks counts arrived updates 1 to 5, so the hit lands on the fifth.
      if(this.ticks == 5) {
         this.finished = true;
         if(this.damage == 0) {
            this.noDamage = true;
         }

         int hitAmount = this.damage;
         int hitX = super.target.x;
         int hitY = super.target.y;
         byte direction = 1;
         // owner is read without a null check, so it must be set before the hit.
         if(super.owner.x > super.target.x) {
            direction = -1;
         }

         this.showDamage(hitAmount, 0, hitX, hitY, direction);
         // A dead target gets the status from the owner's id. Otherwise the target is knocked back
         // from the owner.
         if(super.target.getHp() <= 0) {
            Player2.applyStatus(super.target, super.owner.objectId);
         } else {
            super.target.computeKnockback(super.owner);
         }
      }

      // The trail appears only while both axes are off target, so a spark already lined up on one
      // axis leaves none.
      if(this.x != this.startX && super.y != this.startY) {
         addEffect(this.x, super.y, 19);
         addEffect(this.x, super.y, 16);
      }

   }
}
