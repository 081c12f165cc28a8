/*
 * Spins six copies of one SkillEffect around a fixed centre while the ring widens. At intervals it
 * spawns effects at each point and shakes the battle screen, and it finishes once the radius
 * passes its limit.
 */
package game.effects;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.SkillEffect;

public final class OrbitRing extends Actor {
   private int centerX;
   private int centerY;
   private int radius;
   private int[] angles = new int[]{0, 60, 120, 180, 240, 300};
   /**
    * The same instance, advanced once per update, is drawn at all six points.
    */
   private SkillEffect particle = new SkillEffect(392);

   public OrbitRing(int x, int y) {
      this.centerX = x;
      this.centerY = y;
      this.radius = 40;
   }

   public final void render(Painter g) {
      for(int i = 0; i < this.angles.length; ++i) {
         this.particle.drawAt(g, MathUtil.cos(this.angles[i]) * this.radius / 1024 + this.centerX, MathUtil.sin(this.angles[i]) * this.radius / 1024 + this.centerY);
         this.particle.drawRaw(g, MathUtil.cos(this.angles[i]) * this.radius / 1024 + this.centerX, MathUtil.sin(this.angles[i]) * this.radius / 1024 + this.centerY);
      }

   }

   public final void update() {
      this.particle.update();

      for(int i = 0; i < this.angles.length; ++i) {
         // Each point turns 3 degrees per update and wraps below 360, which keeps the 60-degree
         // spacing.
         this.angles[i] += 3;
         if (this.angles[i] >= 360) {
            this.angles[i] -= 360;
         }

         // frameCounter is global, so the spawns and shakes follow the shared frame count rather
         // than this ring's age.
         if (MainCanvas.frameCounter % 12 == 0) {
            Effects.spawnEffect(MathUtil.cos(this.angles[i]) * this.radius / 1024 + this.centerX, MathUtil.sin(this.angles[i]) * this.radius / 1024 + this.centerY, 14);
         }
      }

      if (MainCanvas.frameCounter % 5 == 0) {
         BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
      }

      // Starting at 40 and growing by 2, the radius passes 140 on the 51st update (142), which
      // finishes the ring.
      this.radius += 2;
      if (this.radius > 140) {
         super.finished = true;
      }

   }
}
