/*
 * Shows a straight projectile hopping between evenly spaced points from a start to an end. The
 * constructor builds the point list and picks a drawing transform and image half from the
 * direction of travel. Each update moves one point forward. The update that runs past the last
 * point pins it to the end, finishes, reports damage and plays effect 59 there. Depending on the
 * target's hp, that update also applies the owner's status or points the target at the owner.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class ProjectileLine extends Actor {
   private int[] pathX;
   private int[] pathY;
   private int endX;
   private int endY;
   private int angle;
   private int frameOffset;
   private int step;
   private int deltaX;
   private int deltaY;
   private byte flip;
   private byte phase;
   private int spriteId;

   public ProjectileLine(short startX, short startY, short endX, short endY, int reserved) {
      this.frameOffset = 0;
      this.phase = 0;
      super.x = startX;
      super.y = startY;
      this.endX = endX;
      this.endY = endY;
      super.layer = 4;
      ProjectileLine self = this;
      this.deltaX = this.endX - super.x;
      this.deltaY = this.endY - super.y;
      // The angle is computed from the offset of the end from the start, and the range checks
      // below read it in degrees from 0 to 360.
      self.angle = MathUtil.angleOf(this.deltaX, this.deltaY);
      int segments;
      // one path point per 30 pixels of travel, at least two
      if ((segments = (Math.abs(this.deltaX) + Math.abs(this.deltaY)) / 30) < 2) {
         segments = 2;
      }

      this.pathX = new int[segments];
      this.pathY = new int[segments];
      
      // The points stop short of the end. A run of 90 pixels to the right gives 3 segments and
      // points at x, x + 30 and x + 60, and the last slot is overwritten with the end on arrival.
      for (int i = 0; i < segments; ++i) {
         this.pathX[i] = super.x + i * this.deltaX / segments;
         this.pathY[i] = super.y + i * this.deltaY / segments;
      }

      // choose the sprite transform and the half of the image from the travel direction
      if (this.angle >= 0 && this.angle < 30 || this.angle >= 330 && this.angle <= 360) {
         this.frameOffset = 0;
         this.flip = 0;
      }

      // frameOffset is passed as the transform argument of drawRegion. Values 0, 5, 3 and 6 cover
      // the four quarter-turn sectors, and flip 1 draws from the lower half of the image. For
      // example, 45 degrees gives offset 0 with flip 1, and 100 degrees gives offset 5 with flip
      // 0.
      if (this.angle >= 30 && this.angle < 60) {
         this.frameOffset = 0;
         this.flip = 1;
      }

      if (this.angle >= 60 && this.angle < 120) {
         this.frameOffset = 5;
         this.flip = 0;
      }

      if (this.angle >= 120 && this.angle < 150) {
         this.frameOffset = 5;
         this.flip = 1;
      }

      if (this.angle >= 150 && this.angle < 210) {
         this.frameOffset = 3;
         this.flip = 0;
      }

      if (this.angle >= 210 && this.angle < 240) {
         this.frameOffset = 3;
         this.flip = 1;
      }

      if (this.angle >= 240 && this.angle < 300) {
         this.frameOffset = 6;
         this.flip = 0;
      }

      if (this.angle >= 300 && this.angle < 330) {
         this.frameOffset = 6;
         this.flip = 1;
      }

      this.spriteId = 65;
   }

   public final void render(Painter painter) {
      Image image;
      if ((image = Effects.getImage(this.spriteId)) != null) {
         // The source region is half the image's height, and flip times that half selects the
         // upper or lower half.
         painter.drawRegion(image, 0, this.flip * Painter.imageHeight(image) / 2, Painter.imageWidth(image), Painter.imageHeight(image) / 2, this.frameOffset, this.pathX[this.step], this.pathY[this.step], Painter.FLAG_2 | Painter.FLAG_1);
      }

   }

   public final void update() {
      // With three points, step goes 1, then 2, then 3, is clamped back to 2, and the projectile
      // finishes on the third update.
      if (this.step < this.pathX.length) {
         ++this.step;
      }

      if (this.step >= this.pathX.length) {
         this.step = this.pathX.length - 1;
         this.pathX[this.step] = this.endX;
         this.pathY[this.step] = this.endY;
         super.finished = true;
         if (super.damage == 0) {
            super.noDamage = true;
         }

         // The direction is -1 when the owner sprite is to the right of the end point, otherwise
         // 1.
         super.showDamage(super.damage, 0, this.endX, this.endY, (super.owner.x > this.endX) ? -1 : 1);
         // A target at zero or less hp gets the owner's status. A surviving target instead has its
         // target set to the owner.
         if (super.target.getHp() <= 0) {
            Player2.applyStatus(super.target, super.owner.objectId);
         }  else {
        	 super.target.setTarget(super.owner);
         }
         byte currentPhase = this.phase;
         game.net.handler.Effects.play(59, this.endX, this.endY);
      }

   }
}
