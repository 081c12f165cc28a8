/*
 * Plays a two-stage blast at a point and finally queues a DamageText at a second point. First,
 * twelve copies of effect image 73, spaced 30 degrees apart, form a widening ring. Once the ring
 * ends, life counts down each update, and after it turns negative image 32 is drawn while y climbs
 * by a growing step. When life passes -15 the blast finishes and adds a DamageText carrying its
 * damage at nextX, nextY.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class BlastEffect extends Actor {
   private int nextX;
   private int nextY;
   private int life;
   private int imageId;
   private byte frame;
   private short scale;
   private short tick;
   private boolean ringDone;
   private int ringSize;

   public BlastEffect(int x, int y, int nextX, int nextY, int life, int damage) {
      super.x = (short) x;
      super.y = (short) y;
      this.life = life;
      this.ringSize = 40;
      this.nextX = nextX;
      this.nextY = nextY;
      this.imageId = 32;
      this.scale = 20;
      super.damage = damage;
   }

   public final void render(Painter painter) {
      int angle;
      Image image;
      if (!this.ringDone) {
         for(angle = 0; angle < 360; angle += 30) {
            if ((image = Effects.getImage(73)) != null) {
               // The cos and sin products with scale are divided by 1024 to give pixel offsets, so
               // scale acts as the ring radius around a centre 20 pixels above y.
               painter.drawRegion(image, 0, this.frame * Effects.getFrameHeight(73), Effects.getFrameWidth(73), Effects.getFrameHeight(73), 0, MathUtil.cos(angle) * this.scale / 1024 + super.x, MathUtil.sin(angle) * this.scale / 1024 + super.y - 20, 3);
            }
         }
      }

      if (this.life < 0 && (image = Effects.getImage(this.imageId)) != null) {
         painter.drawRegion(image, 0, 0, Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, super.x, super.y, Painter.FLAG_2 | Painter.FLAG_1);
      }

   }

   public final void update() {
      ++this.frame;
      // Every third update the animation frame wraps, the radius grows by 10 and tick counts one
      // ring step, so after nine updates the radius has gone from 20 to 50 and the ring stage
      // ends.
      if (this.frame >= 3) {
         this.frame = 0;
         this.scale = (short)(this.scale + 10);
         ++this.tick;
      }

      if (this.tick >= 3) {
         this.ringDone = true;
         this.scale = (short)(this.scale - 20);
         if (this.life >= -16) {
            --this.life;
         }

         if (this.life < 0) {
            // y moves by ringSize, which starts at 40 and grows by one each update: 40, then 41,
            // then 42.
            super.y -= this.ringSize;
            ++this.ringSize;
         }

         if (this.life < -15) {
            super.finished = true;
            DamageText damageText;
            game.net.handler.Effects.add(damageText = new DamageText(this.nextX, this.nextY, super.damage));
         }
      }

   }
}
