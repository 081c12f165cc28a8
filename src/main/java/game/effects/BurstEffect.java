/*
 * Animates a radial burst of twelve points at 30-degree spacing around a centre, with the
 * behaviour picked by type. Each update pushes the points outward by half the current pulse and
 * then halves the pulse, so the growth decays and the actor finishes once pulse reaches zero. Most
 * types spawn an effect at each moved point, while type 11 draws its own image at every point in
 * render instead.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class BurstEffect extends Actor {
   private int type;
   private int frame;
   /**
    * Radius for each entry of sparkAngles, index for index; the six-entry pattern repeats, so the
    * ring starts uneven.
    */
   private int[] sparkOffsets = new int[]{9, 4, 3, 1, 3, 4, 9, 4, 3, 1, 3, 4};
   private int[] sparkAngles = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
   private int speed;
   private int sizeStep;
   private int pulse;

   public BurstEffect(int x, int y, int type, int pulse) {
      super.x = (short) x;
      super.y = (short) y;
      this.speed = 1;
      this.type = type;
      this.sizeStep = 10;
      this.pulse = pulse;
   }

   public final void render(Painter g) {
      if (this.type == 11) {
         for(int i = 0; i < this.sparkAngles.length; ++i) {
            Image img = Effects.getImage(this.type);
            if (img != null) {
               g.drawRegion(img, 0, this.frame * Effects.getFrameHeight(this.type), Effects.getFrameWidth(this.type), Effects.getFrameHeight(this.type), 0, MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, Painter.FLAG_1 | Painter.FLAG_16);
            }
         }
      }

   }

   public final void update() {
      ++this.frame;
      // frame wraps once it reaches getFrameCount - 1, so with a count of 4 it shows rows 0, 1 and
      // 2.
      if (this.frame >= Effects.getFrameCount(this.type) - 1) {
         this.frame = 0;
      }

      int i;
      // Types without a case here only advance frame and never set finished from this method.
      switch(this.type) {
      case 6:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            // With a pulse of 50 the steps are 25, 12, 6, 3, 1, 0: pulse halves to zero on the
            // sixth update, after each point has moved 47 units.
            this.sparkOffsets[i] += this.pulse / 2;
            Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, 64);
         }

         // Integer halving reaches zero from any starting value, and a starting pulse of 0 or 1
         // ends the actor on its first update.
         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 11:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            this.sparkOffsets[i] += this.pulse / 2;
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 24:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            // i % 3 != 0 skips indices 0, 3, 6 and 9, the 0/90/180/270-degree points, and those
            // offsets stay unchanged.
            if (i % 3 != 0) {
               this.sparkOffsets[i] += this.pulse / 2;
               Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, this.type);
            }
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 28:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            this.sparkOffsets[i] += this.pulse / 2;
            // Type 28 spawns its own id, while type 58 spawns 57 and type 6 spawns 64.
            Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, 28);
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 50:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            if (i % 3 != 0) {
               this.sparkOffsets[i] += this.pulse / 2;
               Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, this.type);
            }
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 53:
         // This branch never changes pulse, so a type 53 burst finishes only when it is built with
         // pulse 0.
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 54:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            // This is the complement of the filter used for types 24 and 50: only the four
            // 90-degree points move and spawn.
            if (i % 3 == 0) {
               this.sparkOffsets[i] += this.pulse / 2;
               Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, this.type);
            }
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 58:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            this.sparkOffsets[i] += this.pulse / 2;
            Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, 57);
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
         break;
      case 61:
         for(i = 0; i < this.sparkOffsets.length; ++i) {
            this.sparkOffsets[i] += this.pulse / 2;
            // All offsets grow, but effects appear only at even indices, every 60 degrees.
            if (i % 2 == 0) {
               Effects.spawnEffect(MathUtil.cos(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.x, MathUtil.sin(this.sparkAngles[i]) * this.sparkOffsets[i] / 1024 + super.y, this.type);
            }
         }

         this.pulse /= 2;
         if (this.pulse == 0) {
            super.finished = true;
         }
      }

   }
}
