/*
 * Shows a charge-up at the caster, then a projectile dropping from above and to the left of the
 * target along precomputed straight-line points, and resolves the hit on arrival. The constructor
 * fixes the path. Update runs nine updates of charge animation, then switches to launched and
 * steps one point per update. Render chooses between the charge sprites and the projectile image
 * by that launched flag. On the last step the projectile snaps to the target and finishes,
 * spawning fireworks, effects and a BurstEffect and reporting damage and status through the owner
 * and target sprites.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class Impact extends Actor {
   private int dx;
   private int dy;
   private short baseX;
   private short baseY;
   private short frame;
   private byte subFrame;
   private int[] pathX;
   private int[] pathY;
   private int angle;
   private int index;
   private int lifetime;
   private short[] sparkOffsetX = new short[]{-20, 0, 20};
   private short[] sparkOffsetY = new short[]{0, 20, 0};
   private int targetX;
   private int targetY;
   private boolean launched;
   private int imageId;
   private int[] heightOffsets = new int[]{50, 80, 100, 70, 40, 60};
   private int[] extraOffsets = new int[]{0, 50, 40, 20, 10, 30, 60};

   public Impact(short startX, short startY, short targetX, short targetY, BaseSprite attacker, Sprite victim) {
      super.layer = 8;
      this.targetX = targetX;
      this.targetY = targetY;
      this.baseX = startX;
      this.baseY = (short)(startY - 25);
      super.x = (short) (targetX - 60);
      // nextInt() % 6 lies in -5..5, so Math.abs keeps the index in range; the start ends up 150
      // to 200 units above the target.
      super.y = (short) (targetY - 100 - this.heightOffsets[Math.abs(MainCanvas.random.nextInt() % this.heightOffsets.length)]);
      this.dx = this.targetX - super.x;
      this.dy = this.targetY - super.y;
      this.angle = MathUtil.angleOf(this.dx, this.dy);
      // One point per 30 units of travel, never fewer than 2; dx 60 and dy 180 give 8 points.
      this.pathX = new int[(Math.abs(this.dx) + Math.abs(this.dy)) / 30 < 2 ? 2 : (Math.abs(this.dx) + Math.abs(this.dy)) / 30];
      this.pathY = new int[this.pathX.length];

      for(int i = 0; i < this.pathX.length; ++i) {
         // Point i covers i/length of the way, so the last point stops short of the target;
         // arrival overwrites it with the exact target.
         this.pathX[i] = super.x + i * this.dx / this.pathX.length;
         this.pathY[i] = super.y + i * this.dy / this.pathX.length;
      }

      Effects.spawnEffect(targetX, targetY, 45);
      this.lifetime = 5;
      this.imageId = 35;
      // update dereferences owner and target when the projectile lands, so both must be non-null.
      super.owner = attacker;
      super.target = victim;
   }

   public final void render(Painter g) {
      if (!this.launched) {
         Image img = Effects.getImage(45);
         if (img != null) {
            g.drawRegion(img, 0, this.subFrame * Effects.getFrameHeight(45), Effects.getFrameWidth(45), Effects.getFrameHeight(45), 0, this.baseX, this.baseY, 3);
         }

         for(int i = 0; i < 3; ++i) {
            Image sparkImg = Effects.getImage(64);
            if (sparkImg != null) {
               g.drawRegion(sparkImg, 0, this.subFrame * Effects.getFrameHeight(64), Effects.getFrameWidth(64), Effects.getFrameHeight(64), 0, this.baseX + this.sparkOffsetX[i], this.baseY + this.sparkOffsetY[i], 3);
            }
         }
      } else {
         Image img = Effects.getImage(this.imageId);
         if (img != null) {
            g.drawImage(img, this.pathX[this.index], this.pathY[this.index], Painter.FLAG_1 | Painter.FLAG_16);
         }
      }

   }

   public final void update() {
      ++this.subFrame;
      // subFrame cycles 0-2 and frame counts full cycles, so the launch comes on the ninth update.
      if (this.subFrame >= 3) {
         this.subFrame = 0;
         ++this.frame;
      }

      if (this.frame >= 3) {
         this.launched = true;
         if (this.index < this.pathX.length) {
            ++this.index;
            // index > 1 leaves the first points without a trail effect, and the length check keeps
            // the read in bounds.
            if (this.index < this.pathX.length && this.index > 1) {
               Effects.spawnEffect(this.pathX[this.index], this.pathY[this.index], 64);
            }
         }

         if (this.index >= this.pathX.length) {
            // Clamping in the same update that overran keeps render's pathX[index] lookup in
            // bounds.
            this.index = this.pathX.length - 1;
            this.pathX[this.index] = this.targetX;
            this.pathY[this.index] = this.targetY;
            super.finished = true;

            for(int i = 0; i < 5; ++i) {
               game.net.handler.Effects.add(new Firework(this.targetX, this.targetY, 23));
            }

            Effects.spawnEffect(this.pathX[this.index] + 7, this.pathY[this.index] + 10, 4);
            Effects.spawnEffect(this.pathX[this.index], this.pathY[this.index], 3);
            game.net.handler.Effects.add(new BurstEffect(this.pathX[this.index], this.pathY[this.index], 6, 50));

            if (super.damage > 0) {
               // The direction is -1 when the owner is to the right of the target, otherwise 1.
               super.showDamage(super.damage, 0, super.target.x, super.target.y, super.owner.x > super.target.x ? -1 : 1);
            }

            if (super.target.getHp() <= 0) {
               Player2.applyStatus(super.target, super.owner.objectId);
            }
         }
      }

   }
}
