package game.effects;

import app.game.BattleScreen;
import app.chat.ChunkManager;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Effects;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;
import com.code.main.MainCanvas;

// Falls from above the victim and bursts once it reaches the ground line.
public final class Explosion extends Actor {
   private int groundY;
   private int speed;
   private int number;
   private int value;
   private int imageId;
   private int delay;

   /**
    * Starts 170 pixels above the victim and drops to the victim's y. A random start delay staggers
    * several explosions made at once.
    */
   public Explosion(Sprite victim, int damage, int sourceX) {
      this.x = victim.x;
      this.y = victim.y - 170;
      this.groundY = victim.y;
      this.amount = damage;
      this.speed = 5;
      super.owner = victim;
      // Source x, used only to choose the hit direction.
      this.value = sourceX;
      this.imageId = 120;
      this.delay = ChunkManager.randomBelow(5);
   }

   public Explosion(Sprite victim, int damage) {
      this.x = victim.x;
      // This variant starts at a fixed screen height rather than one relative to the victim.
      this.y = BattleScreen.itemSpacing - 5;
      this.groundY = victim.y;
      this.amount = damage;
      this.speed = 5;
      super.owner = victim;
      this.value = victim.x;
      this.imageId = 47;
      this.delay = ChunkManager.randomBelow(5);
   }

   public final void render(Painter painter) {
      Image image;
      // Nothing is drawn while the start delay runs.
      if((image = AnimEffect.getImage(this.imageId)) != null && this.delay <= 0) {
         painter.drawRegion(image, 0, this.number * AnimEffect.getFrameHeight(this.imageId), AnimEffect.getFrameWidth(this.imageId), AnimEffect.getFrameHeight(this.imageId), 0, this.x, this.y, Painter.FLAG_2 | Painter.FLAG_1);
      }

   }

   public final void update() {
      if(this.delay > 0) {
         --this.delay;
      } else {
         this.y += this.speed;
         // Speed grows by 4 each frame, and y snaps to the ground once the next step would reach
         // it. From 170 above: 5+9+…+33 = 152, then 152+37 ≥ 170, so it lands on the 8th moving
         // frame.
         this.speed += 4;
         if(this.y + this.speed >= this.groundY) {
            this.y = this.groundY;
         }

         if(this.y >= this.groundY) {
            // The image id tells the two constructors apart: 120 plays the hit with direction, 47
            // shows a floating damage number.
            if(this.imageId == 120) {
               MainCanvas.mainMenu.addHudEffect(3, ((Sprite)super.owner).x, ((Sprite)super.owner).y + 10);
               Effects.addFlash(this.x, this.groundY, 14);
               Effects.addBurst(this.x, this.groundY, 54);
               Effects.addFlash(this.x, this.groundY - 10, 120);
               BattleScreen.shieldTimer = ChunkManager.randomRange(1, 5);
               // Direction is -1 when the victim stands right of the source x.
               this.addHitEffect(this.amount, 0, ((Sprite)super.owner).x, ((Sprite)super.owner).y, ((Sprite)super.owner).x > this.value?-1:1);
            }

            if(this.imageId == 47) {
               MainCanvas.mainMenu.addHudEffect(2, ((Sprite)super.owner).x, ((Sprite)super.owner).y + 10);
               Effects.addFlash(this.x, this.groundY, 55);
               Effects.addBurst(this.x, this.groundY, 50);
               BattleScreen.shieldTimer = ChunkManager.randomRange(1, 5);
               MainCanvas.mainMenu.addMessageWithVelocity((new StringBuilder("- ")).append(this.amount).toString(), 2, this.x, this.y, 1, -2, 1);
            }

            this.done = true;
         }

      }
   }
}
