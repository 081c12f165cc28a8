/*
 * Plays a delayed column-and-sparks effect on a victim sprite. The constructor records position
 * and victim, spawns an effect and shakes the battle screen, then update counts the delay down
 * before the effect runs. Once active, update raises a column that render draws as stacked filled
 * rectangles topped by an animated image. Update also releases a one-time ring of effects toward
 * the target and keeps scattering HUD effects and screen shakes until the actor finishes.
 */
package game.effects;

import app.chat.ChunkManager;
import app.chat.Geometry;
import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class Banner extends Actor {
   private int rise;
   private int age;
   private int delay;
   private short[] anglesTable = new short[]{0, 30, 90, 120, 180, 220, 270};
   private boolean released;
   private int frameIndex;

   public Banner(int x, int y, Sprite victim, int delay) {
      super.x = (short) x;
      super.y = (short) (y + 4);
      super.target = victim;
      this.delay = delay;
      Effects.spawnEffect(x, y, 126);
      BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
   }

   public final void render(Painter g) {
      if (this.delay <= 0) {
         // offset alternates 0 and 2 each frame. The inner three bands shift right by offset and
         // shrink by twice it, so they narrow evenly around x and flicker.
         int offset = MainCanvas.frameCounter % 2 << 1;
         g.setColor(-54784);
         // Each band spans from y - rise down to y, so a growing rise extends the column upward.
         g.fillRect(super.x - 16, super.y - this.rise, 32, this.rise);
         g.setColor(-31744);
         g.fillRect(super.x - 14, super.y - this.rise, 28, this.rise);
         g.setColor(-12032);
         g.fillRect(super.x - 12, super.y - this.rise, 24, this.rise);
         g.setColor(-31744);
         g.fillRect(super.x - 10 + offset, super.y - this.rise, 20 - (offset << 1), this.rise);
         g.setColor(-12032);
         g.fillRect(super.x - 8 + offset, super.y - this.rise, 16 - (offset << 1), this.rise);
         g.setColor(-131);
         g.fillRect(super.x - 6 + offset, super.y - this.rise, 12 - (offset << 1), this.rise);
         Image cover = Effects.getImage(59);
         if (cover != null) {
            g.drawRegion(cover, 0, this.frameIndex * Effects.getFrameHeight(59), Effects.getFrameWidth(59), Effects.getFrameHeight(59), 0, super.x - 1, super.y - 17, Painter.FLAG_1 | Painter.FLAG_16);
         }
      }

   }

   public final void update() {
      if (this.delay <= 0) {
         if (MainCanvas.frameCounter % 2 == 0) {
            // The two randomBelow calls are independent, so x and y may use different angles.
            MainCanvas.mainMenu.addHudEffect(2, MathUtil.cos(this.anglesTable[Geometry.randomBelow(this.anglesTable.length - 1)]) * ChunkManager.randomSignedRange(-100, 100) / 1024 + super.x, MathUtil.sin(this.anglesTable[Geometry.randomBelow(this.anglesTable.length - 1)]) * ChunkManager.randomSignedRange(-100, 100) / 1024 + super.y);
         }

         // frameIndex cycles 0, 1, 2, picking the row of image 59 that render draws.
         this.frameIndex = (this.frameIndex + 1) % 3;
         // released makes this burst run only once, on the first active update.
         if (!this.released) {
            Effects.spawnEffect(super.x, super.y - 18, 126);

            for(int i = 0; i < this.anglesTable.length; ++i) {
               // One effect per table angle: cos or sin times a random 80-100 radius, divided by
               // 1024, gives the offset, and the -200 lifts the ring well above the column.
               MainCanvas.mainMenu.addEffectAt(21, super.target, MathUtil.cos(this.anglesTable[i]) * ChunkManager.randomRange(80, 100) / 1024 + super.x, MathUtil.sin(this.anglesTable[i]) * ChunkManager.randomRange(80, 100) / 1024 + super.y - 200, 0);
            }

            this.released = true;
         }

         // rise gains 60 per active update and is clamped at 480, which it reaches on the 8th
         // active update (8 × 60).
         this.rise += 60;
         if (MainCanvas.frameCounter % 3 == 0) {
            BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
         }

         if (this.rise > 480) {
            this.rise = 480;
         }

         ++this.age;
         // age counts only active updates, so the actor finishes on the 26th update after the
         // delay has run out.
         if (this.age > 25) {
            super.finished = true;
         }
      } else {
         // A delay of 3 spends three updates here, and the fourth update is the first active one.
         --this.delay;
      }

   }
}
