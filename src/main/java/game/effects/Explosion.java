/*
 * Drops a sprite onto the victim after a random delay from ChunkManager.randomBelow(5), then
 * speeds the sprite up on every update until it lands on the victim's y as it was at construction.
 * On landing it plays one of two sets of effects, chosen by imageId, which the constructor fixes.
 * The source-x constructor uses 120: ground effects, a HUD effect, a screen shake and showDamage.
 * The camera-based constructor uses 47: different effects, a shake and a floating "- n" message.
 * Nothing is drawn until the delay has run out.
 */
package game.effects;

import app.game.BattleScreen;
import app.chat.ChunkManager;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;
import com.code.main.MainCanvas;

// Falls from above the victim and bursts once it reaches the ground line.
public final class Explosion extends Actor {
   private int groundY;
   private int speed;
   private int frameRow;
   private int sourceX;
   private int imageId;
   private int delay;

   public Explosion(Sprite victim, int damage, int sourceX) {
      this.x = victim.x;
      // Starts 170 pixels above the victim. Here sourceX only decides which way the damage number
      // drifts.
      this.y = (short) (victim.y - 170);
      this.groundY = victim.y;
      this.damage = damage;
      this.speed = 5;
      super.target = victim;
      this.sourceX = sourceX;
      this.imageId = 120;
      this.delay = ChunkManager.randomBelow(5);
   }

   public Explosion(Sprite victim, int damage) {
      this.x = victim.x;
      // Starts 5 pixels above the camera's y, so the fall enters from the edge of the view.
      this.y = (short) (BattleScreen.cameraY - 5);
      this.groundY = victim.y;
      this.damage = damage;
      this.speed = 5;
      super.target = victim;
      this.sourceX = victim.x;
      this.imageId = 47;
      this.delay = ChunkManager.randomBelow(5);
   }

   public final void render(Painter painter) {
      Image image;
      if((image = Effects.getImage(this.imageId)) != null && this.delay <= 0) {
         // The frame row is always 0, so this always draws the first frame of the image, anchored
         // by the two flags at x, y.
         painter.drawRegion(image, 0, this.frameRow * Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, this.x, this.y, Painter.FLAG_2 | Painter.FLAG_1);
      }

   }

   public final void update() {
      if(this.delay > 0) {
         --this.delay;
      } else {
         this.y += this.speed;
         this.speed += 4;
         // Snaps onto the ground when the next step would reach it, so y never passes groundY.
         // From 170 above, the y offsets run -165, -156, -143, -126, -105, -80, -51, -18, then
         // snap to 0 on the eighth moving update.
         if(this.y + this.speed >= this.groundY) {
            this.y = (short) this.groundY;
         }

         if(this.y >= this.groundY) {
            if(this.imageId == 120) {
               MainCanvas.mainMenu.addHudEffect(3, super.target.x, super.target.y + 10);
               Effects.spawnEffect(this.x, this.groundY, 14);
               Effects.spawnEffect(this.x, this.groundY, 54);
               Effects.spawnEffect(this.x, this.groundY - 10, 120);
               BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
               // The number drifts -1 when the target stands right of sourceX, otherwise +1.
               this.showDamage(this.damage, 0, super.target.x, super.target.y, super.target.x > this.sourceX?-1:1);
            }

            if(this.imageId == 47) {
               MainCanvas.mainMenu.addHudEffect(2, super.target.x, super.target.y + 10);
               Effects.spawnEffect(this.x, this.groundY, 55);
               Effects.spawnEffect(this.x, this.groundY, 50);
               BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
               MainCanvas.mainMenu.addMessageWithVelocity((new StringBuilder("- ")).append(this.damage).toString(), 2, this.x, this.y, 1, -2, 1);
            }

            this.finished = true;
         }

      }
   }
}
