/*
 * Plays a delayed hit on a victim sprite, driven by the counters delay and age. When delay drops
 * below zero the burst starts: one update shows a "-damage" message and effect 13 35 pixels above
 * the victim. Later updates advance age, play effects 55 and 30 at age 5, and feed a short-lived
 * particle list. From age 9, render draws pairs of lines from the camera row at the victim's x to
 * a point 10 pixels below the victim, and the effect finishes once age exceeds lifetime.
 */
package game.effects;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.Battler;
import game.net.handler.Sprite;

/**
 * Delayed hit on a victim. After the delay it shows a "-damage" label, plays effects at age 5,
 * then draws a shrinking band of lines from age 9. The effect ends after age passes lifetime.
 */
public final class ExplosionBurst extends Actor {
   private int originX;
   private int originY;
   private int beamX;
   private int beamY;
   private int stepX;
   private int stepY;
   private int spawnX;
   private int spawnY;
   private ObjectList particles = new ObjectList();
   private int delay;
   private boolean started;
   private boolean labelShown;
   private byte age;
   private byte lifetime = 16;

   public ExplosionBurst(Sprite sprite, int delay, int damage) {
      this.target = sprite;
      super.x = sprite.x;
      super.y = (short) BattleScreen.cameraY;
      this.originX = sprite.x;
      this.originY = sprite.y + 10;
      this.delay = delay;
      this.started = false;
      this.beamX = this.originX;
      this.beamY = this.originY;
      this.spawnX = sprite.x;
      this.spawnY = sprite.y;
      super.damage = damage;
   }

   public final void render(Painter painter) {
      if (this.started && this.age > 8) {
         int lines;
         // The number of line pairs shrinks as age rises. At age 10 it is 16 - 10 = 6, with
         // offsets 0 to 5, and it never drops below one.
         if ((lines = this.lifetime - this.age) <= 0) {
            lines = 1;
         }

         for(int i = 0; i < lines; ++i) {
            if (i == lines - 1) {
               // Only the outermost pair, the last i, gets this colour; the inner pairs are drawn
               // in -1.
               painter.setColor(-16452075);
            } else {
               painter.setColor(-1);
            }

            painter.drawLine(super.x + i * this.stepX, super.y + i * this.stepY, this.beamX + i * this.stepX, this.beamY + i * this.stepY);
            painter.drawLine(super.x - i * this.stepX, super.y - i * this.stepY, this.beamX - i * this.stepX, this.beamY - i * this.stepY);
         }
      }

   }

   public final void update() {
      // delay stops decreasing at -1. A delay of 0 therefore starts the burst on the first update,
      // and a delay of 2 starts it on the third.
      if (this.delay >= 0) {
         --this.delay;
      }

      Battler particle;
      int i;
      Battler entry;
      if (this.delay < 0) {
         this.started = true;
         // labelShown makes the message and effect 13 happen on exactly one update, even though
         // started stays true afterwards.
         if (!this.labelShown) {
            MainCanvas.mainMenu.addMessage((new StringBuilder("-")).append(super.damage).toString(), 2, this.target.x, this.target.y - 35, -1, -2);
            this.labelShown = true;
            Effects.spawnEffect(this.target.x, this.target.y - 35, 13);
         }
      }

      if (this.started) {
         if (this.age == 5) {
            Effects.spawnEffect(this.target.x, this.target.y, 55);
            Effects.spawnEffect(this.target.x, this.target.y, 30);
         }

         if (this.age < this.lifetime) {
            if (this.age == 8) {
               this.stepY = 0;
               // A horizontal step of 1 with no vertical step makes each successive line pair one
               // pixel further left and right.
               this.stepX = 1;
            }

            // With lifetime 16, particles are added only at ages 11 and 14, the ages above 8 and
            // below 16 that leave remainder 2 when divided by 3.
            if (this.age > 8 && this.age % 3 == 2) {
               (particle = new Battler()).posX = this.spawnX + ChunkManager.randomNonZero(5);
               particle.posY = this.spawnY + ChunkManager.randomNonZero(5);
               this.particles.add(particle);
            }
         }

         for(i = 0; i < this.particles.size(); ++i) {
            entry = (Battler)this.particles.get(i);
            particle = entry;
            // pivotX counts updates for each particle. It is removed on reaching 4, and i is
            // stepped back so the element that moves into its slot is not skipped.
            ++entry.pivotX;
            if (particle.pivotX >= 4) {
               this.particles.remove(particle);
               --i;
            }
         }

         ++this.age;
         // age reaches 17 on the last update, so the line band is drawn from age 9 to 16.
         if (this.age > this.lifetime) {
            super.finished = true;
         }
      }

   }
}
