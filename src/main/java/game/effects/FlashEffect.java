package game.effects;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

/**
 * After the countdown, a one-time burst fires. Then image 131 is revealed as a beam whose drawn
 * height is held in beamHeight.
 */
public final class FlashEffect extends Actor {
   private short timer;
   private short velocity;
   private short acceleration;
   private int countdown;
   private int beamHeight;

   public FlashEffect(int x, int y, int countdown) {
      super.x = (short) x;
      super.y = (short) y;
      this.countdown = countdown;
      this.timer = 0;
      this.velocity = 5;
      this.acceleration = 2;
   }

   public final void render(Painter painter) {
      Image image;
      if (this.countdown < 0 && (image = Effects.getImage(131)) != null) {
         // beamHeight is used as the source height, so the image is revealed and hidden from the
         // top down.
         painter.drawRegion(image, 0, 0, Effects.getFrameWidth(131), this.beamHeight, 0, super.x, super.y, Painter.FLAG_32 | Painter.FLAG_1);
      }

   }

   public final void update() {
      if (this.countdown >= 0) {
         --this.countdown;
      } else {
         // countdown reaches -1 exactly once and is then set to -2, so the burst runs a single
         // time.
         if (this.countdown == -1) {
            BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
            Effects.spawnEffect(super.x, super.y, 14);
           
    		 MainCanvas.mainMenu.addHudEffect(1, super.x, super.y + 10); 
			 MainCanvas.mainMenu.addHudEffect(1, super.x + 10, super.y + 10);
			 MainCanvas.mainMenu.addHudEffect(1, super.x - 10, super.y + 10);
		    
            ChunkManager.randomBelow(10);
            game.net.handler.Effects.play(57, super.x, super.y + 0);
            super.showDamage(super.damage, 0, super.x, super.y, 1);
            this.countdown = -2;
         }

         // the beam grows to the full image height, holds, then shrinks away
         if (this.beamHeight < Effects.getFrameHeight(131) && this.timer == 0) {
            this.beamHeight += this.velocity;
         }

         if (this.beamHeight == Effects.getFrameHeight(131)) {
            ++this.timer;
         }

         // velocity is used before it is raised, so the beam grows by 5, then 13, then 21 per
         // update.
         if (this.velocity < 15) {
            this.velocity += 8;
         }

         // Clamping happens after the equality check, so timer starts counting on the update after
         // the beam reaches full height.
         if (this.beamHeight >= Effects.getFrameHeight(131)) {
            this.beamHeight = Effects.getFrameHeight(131);
         }

         // After about 20 held updates the beam shrinks by 2, 3, 4 and so on. The height is no
         // longer equal to full, so timer stays above 20 and growth never resumes.
         if (this.timer > 20) {
            this.beamHeight -= this.acceleration;
            ++this.acceleration;
         }

         if (this.beamHeight <= 0) {
            super.finished = true;
         }
      }

   }
}
