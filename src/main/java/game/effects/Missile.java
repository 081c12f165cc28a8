/*
 * Moves an animated bolt around a circular arc centred on the midpoint between a start point and a
 * target point, then resolves the hit. The constructor derives the arc radius, the midpoint and
 * the direction of sweep. Update waits out the delay, then turns the angle by angleStep on each
 * update until enough degrees have been swept. Render draws the image at the apex plus the radius
 * along the current angle. Finishing spawns effects and an Explosion2, shows damage and applies
 * status through owner and target.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class Missile extends Actor {
   private int dx;
   private int dy;
   private int angle;
   private int arcHeight;
   private int apexX = 0;
   private int apexY = 0;
   private int delay;
   private int elapsed;
   private int frame;
   private int imageId;
   private int explosionId;
   private int targetX;
   private int targetY;
   private int segments;
   private int angleStep;
   private int[] pathX;
   private int[] pathY;

   public Missile(int toX, int toY, int fromX, int fromY, int delay, int type, BaseSprite attacker, Sprite victim) {
      super.x = (short) fromX;
      super.y = (short) fromY;
      this.targetX = toX;
      this.delay = delay;
      this.targetY = toY;
      this.angleStep = 15;
      this.dx = this.targetX - super.x;
      this.dy = this.targetY - super.y;
      this.angle = MathUtil.angleOf(this.dx, this.dy);
      // Segments are counted per 20 units, rounded up to even and kept at 2 or more, so segments /
      // 2 lands on the exact midpoint. For example, dx 100 and dy 40 give 7, then 8, with the apex
      // at path index 4.
      this.segments = (Math.abs(this.dx) + Math.abs(this.dy)) / 20;
      if (this.segments % 2 != 0) {
         ++this.segments;
      }

      if (this.segments < 2) {
         this.segments = 2;
      }

      // For that example the half-length of 70 lies between 40 and 90 and drops to 57. A value
      // above 90 drops by 20 instead, while exactly 90 or anything up to 40 stays as it is.
      this.arcHeight = (Math.abs(this.dx) + Math.abs(this.dy)) / 2;
      if (this.arcHeight > 90) {
         this.arcHeight -= 20;
      }

      if (this.arcHeight < 90 && this.arcHeight > 40) {
         this.arcHeight -= 13;
      }

      this.pathX = new int[this.segments];
      this.pathY = new int[this.segments];

      for(int i = 0; i < this.segments; ++i) {
         this.pathX[i] = super.x + i * this.dx / this.segments;
         this.pathY[i] = super.y + i * this.dy / this.segments;
      }

      // segments is even, so the else branch runs only for 2 segments: a short hop gets a fixed
      // radius of 23 and a 30-degree step.
      if (this.segments >= 3) {
         this.apexX = this.pathX[this.segments / 2];
         this.apexY = this.pathY[this.segments / 2];
      } else {
         this.arcHeight = 20;
         this.apexX = this.pathX[this.segments / 2];
         this.apexY = this.pathY[this.segments / 2];
         this.arcHeight += 3;
         this.angleStep = 30;
      }

      // Starting angles from 0 to 70, or above 270, sweep with a negative step; all other angles
      // sweep positively.
      if (this.angle <= 70 && this.angle >= 0 || this.angle > 270 && this.angle < 360) {
         this.angleStep = -this.angleStep;
      }

      this.imageId = 18;
      this.explosionId = 13;
      // owner is the caster and target the sprite the bolt hits.
      super.owner = attacker;
      super.target = victim;
   }

   public final void setDamage(int damage) {
      super.setDamage(damage);
   }

   public final void render(Painter g) {
      // Drawing starts only once delay has gone below zero.
      if (this.delay < 0) {
         Image img = Effects.getImage(this.imageId);
         if (img != null) {
            g.drawRegion(img, 0, this.frame * Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, this.apexX + this.arcHeight * MathUtil.cos(this.angle) / 1024, this.apexY + this.arcHeight * MathUtil.sin(this.angle) / 1024, Painter.FLAG_1 | Painter.FLAG_16);
         }
      }

   }

   public final void update() {
      ++this.frame;
      if (this.frame >= Effects.getFrameCount(this.imageId)) {
         this.frame = 0;
      }

      if (this.delay >= 0) {
         // A delay of d costs d + 1 updates here; delay 0 goes active in the very first update.
         --this.delay;
      }

      if (this.delay < 0) {
         if (this.elapsed <= 180) {
            this.elapsed += Math.abs(this.angleStep);
            this.angle += this.angleStep;
            // Wrapping keeps angle in 1..360: a step of -15 from 10 gives -5, which becomes 355,
            // and 0 becomes 360.
            if (this.angle <= 0) {
               this.angle = 360 - -this.angle;
            }

            if (this.angle > 360) {
               this.angle -= 360;
            }
         }

         // With a 15-degree step, elapsed reaches 195 on the 13th active update and this check
         // fires in that same update.
         if (this.elapsed > 180 && Math.abs(this.angleStep) <= 20) {
            super.finished = true;
            Effects.spawnEffect(super.x, super.y, 1);
            Effects.spawnEffect(super.x, super.y, 57);
            if (this.explosionId != 0) {
               Explosion2.spawn(super.x, super.y, this.explosionId);
            }

            if (super.damage > 0) {
               super.showDamage(super.damage, 0, super.x, super.y, super.owner.x > super.target.x ? -1 : 1);
            }

            if (super.target.getHp() <= 0) {
               Player2.applyStatus(super.target, super.owner.objectId);
            }
         }
      }

      // The 30-degree step ends earlier: elapsed reaches 150 on the 5th active update, which
      // passes 130. Only the delay-gated block grows elapsed, so this check also waits for the
      // delay.
      if (this.elapsed > 130 && Math.abs(this.angleStep) > 20) {
         if (super.damage > 0) {
            super.showDamage(super.damage, 0, super.x, super.y, super.owner.x > super.target.x ? -1 : 1);
         }

         if (super.target.getHp() <= 0) {
            Player2.applyStatus(super.target, super.owner.objectId);
         }

         super.finished = true;
         Effects.spawnEffect(super.x, super.y, 1);
         Effects.spawnEffect(super.x, super.y, 57);
         if (this.explosionId != 0) {
            Explosion2.spawn(super.x, super.y, this.explosionId);
         }
      }

   }
}
