/*
 * Drops an animated image from y 0 toward an anchor point and spawns trailing effects on each
 * update. When it lands it finishes, shows a "-damage" message above the anchor and triggers
 * landing effects.
 */
package game.effects;

import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class DamageText extends Actor {
   private int speed;
   private int anchorX;
   private int anchorY;
   private int imageId;
   private byte frame;
   private int lifeTicks;
   private boolean pulsing;

   public DamageText(int startX, int startY, int damage) {
      super.x = (short) startX;
      super.y = 0;
      this.speed = 20;
      this.anchorX = startX;
      this.anchorY = startY;
      super.layer = 3;
      this.lifeTicks = 10;
      this.imageId = 32;
      super.damage = damage;
   }

   public final void render(Painter g) {
      Image img = Effects.getImage(this.imageId);
      if (img != null) {
         g.drawRegion(img, 0, this.frame * Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, super.x, super.y, Painter.FLAG_1 | Painter.FLAG_16);
      }
   }

   public final void update() {
      ++this.frame;
      if (this.frame > 2) {
         this.frame = 0;
      }

      // speed climbs by 2 to a cap of 30. With anchorY 100 the steps are 22, 24, 26, 28, landing
      // exactly at 100 on the fourth update.
      if (this.speed < 30) {
         this.speed += 2;
      }

      super.y += this.speed;
      boolean wasPulsing = this.pulsing;
      Effects.spawnEffect(super.x, super.y - 10, 10);
      Effects.spawnEffect(super.x, super.y - 10, 49);
      if (super.y >= this.anchorY) {
         // Clamping removes any overshoot so the message and effects line up with the anchor.
         super.y = (short) this.anchorY;
         super.finished = true;
         MainCanvas.mainMenu.addMessage((new StringBuilder()).append("-").append(super.damage).toString(), 2, this.anchorX, this.anchorY - 35, -1, -2);
         game.net.handler.Effects.play(112, this.anchorX, this.anchorY);
         Effects.spawnEffect(this.anchorX, this.anchorY, 30);
      }

   }
}
