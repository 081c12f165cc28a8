/*
 * Plays a ring of six sprite pieces around a victim. The constructor spawns an impact effect and a
 * HUD effect. The first update shows the damage, and the first update that finds an owner applies
 * either a status, when the victim has 0 hp or less, or knockback. After a wait of five updates,
 * each piece grows to the image's frame height, holds for about 20 updates, and then shrinks by 2
 * per update until its height reaches zero and the actor finishes. The ring turns 36 degrees on
 * every update of the animation.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;
import com.code.main.MainCanvas;

public final class Shockwave extends Actor {
   /**
    * Six pieces spaced 60 degrees apart.
    */
   private short[] angles = new short[]{(short)0, (short)60, (short)120, (short)180, (short)240, (short)300};
   private int radius;
   private int elapsed;
   private int height = 0;
   private int imageId;
   private int wait = 5;
   private int grow;
   private boolean spawned;
   private boolean released;

   public Shockwave(Sprite victim) {
      super.target = victim;
      this.x = victim.x;
      this.y = victim.y;
      this.radius = 13;
      this.elapsed = 0;
      this.imageId = 44;
      Effects.spawnEffect(victim.x + 5, victim.y, 14);
      MainCanvas.mainMenu.addHudEffect(1, victim.x, victim.y + 10);
      this.grow = 5;
      this.spawned = false;
      this.released = false;
   }

   public final void render(Painter painter) {
      for(int index = 0; index < this.angles.length; ++index) {
         Image image;
         if((image = Effects.getImage(this.imageId)) != null) {
            // Each piece sits at radius times cos or sin divided by 1024, so the trig values are
            // taken as scaled by 1024. Only the top height rows of the frame are drawn, which is
            // what makes the pieces appear to grow and shrink.
            painter.drawRegion(image, 0, 0, Effects.getFrameWidth(this.imageId), this.height, 0, this.x + MathUtil.cos(this.angles[index]) * this.radius / 1024, this.y + MathUtil.sin(this.angles[index]) * this.radius / 1024, Painter.FLAG_32 | Painter.FLAG_4);
         }
      }

   }

   public final void update() {
      if(!this.spawned) {
         if(this.damage == 0) {
            this.noDamage = true;
         }

         int hitAmount = this.damage;
         int hitX = this.x;
         int hitY = this.y - 10;
         byte direction = 1;
         // Without an owner the number always drifts +1.
         if(super.owner != null && super.owner.x > super.target.x) {
            direction = -1;
         }

         this.showDamage(hitAmount, 0, hitX, hitY, direction);
         this.spawned = true;
      }

      // Status or knockback is applied once, and only when an owner is set.
      if(!this.released && super.owner != null) {
         this.released = true;
         if(super.target.getHp() <= 0) {
            Player2.applyStatus(super.target, super.owner.objectId);
         } else {
            super.target.computeKnockback(super.owner);
         }
      }

      // The wait steps 4, 3, 2, 1, 0, so the animation starts on the fifth update, and wait then
      // stays at -1.
      if(this.wait >= 0) {
         --this.wait;
      }

      if(this.wait <= 0) {
         // grow to full frame height, hold for a while, then shrink away
         if(this.height < Effects.getFrameHeight(this.imageId) && this.elapsed == 0) {
            this.height += this.grow;
         }

         if(this.height == Effects.getFrameHeight(this.imageId)) {
            ++this.elapsed;
         }

         // The growth steps run 5, 10, 15 and then stay at 15.
         if(this.grow < 15) {
            this.grow += 5;
         }

         // The clamp matters because steps of 5, 10 and 15 can overshoot the frame height, and
         // without it the equality check would never start the hold.
         if(this.height >= Effects.getFrameHeight(this.imageId)) {
            this.height = Effects.getFrameHeight(this.imageId);
         }

         if(this.elapsed > 20) {
            this.height -= 2;
         }

         if(this.height <= 0) {
            this.finished = true;
         }

         for(int index = 0; index < this.angles.length; ++index) {
            short[] angleList;
            (angleList = this.angles)[index] += 36;
            // Only angles above 360 wrap, so 360 itself stays: from 0 an angle steps through 324
            // and 360, and 396 then wraps to 36.
            if(this.angles[index] > 360) {
               short[] wrapped;
               (wrapped = this.angles)[index] -= 360;
            }
         }

      }
   }
}
