/*
 * Spins four effect points in a shrinking circle around a fixed center and holds listed units on
 * that center. The radius is phase, which drops by 5 from 100 each update and restarts at 0,
 * counting a cycle. Once two cycles have passed, each listed unit adds a burst and the ring
 * finishes.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.Sprite;

public final class RingEffect extends Actor {
  private ObjectList entities = new ObjectList();
  private short[] directions = { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
  private int[] frames = { 51, 54 };
  private int[] jitter = { 8, -8, 5, -5, 0 };
  private short[] angles = { 0, 90, 180, 270 };  // rotating spawn angles
  private int phase;
  private int count;
  private int cycles;
  private int size;

  public RingEffect(short x, short y, ObjectList ownerEntities) {
    this.posX = x;
    this.posY = y;
    this.phase = 100;
    this.count = 36;
    this.size = 29;
    this.entities = ownerEntities;
  }

  public final void render(Painter surface) {
  }

  public final void update() {  // shrink and spin the ring
    // 100/5 gives 20 updates per cycle.
    this.phase -= 5;
    if (this.phase <= 0) { this.phase = 100; this.cycles++; }
    for (int i = 0; i < this.angles.length; i++) {
      Effects.spawnEffect(MathUtil.cos(this.angles[i]) * this.phase / 1024 + this.posX, MathUtil.sin(this.angles[i]) * this.phase / 1024 + this.posY, 38);
      this.angles[i] = (short) (this.angles[i] + 15);
      // Angles step 0, 15, …, 345; the next add gives 360, which this test sets back to 0.
      if (this.angles[i] >= 359) {
        this.angles[i] = 0;
      }
    }
    // Effect 37 at the center follows the global frame counter, not this ring's phase.
    if ((MainCanvas.frameCounter % 10) == 0) {
      Effects.spawnEffect(this.posX, this.posY, 37);
    }
    if (this.entities.size() > 0) {
      for (int i = 0; i < this.entities.size(); i++) {
        ((Sprite) this.entities.get(i)).setPosition((short) this.posX, (short) this.posY);  // listed units follow the ring center
        // cycles passes 1 after the second cycle, about 40 updates. With no listed units, the ring
        // never sets finished here.
        if (this.cycles > 1) {
          // Inside the loop, so that update adds one BurstEffect per listed unit; three units give
          // three bursts.
          game.net.handler.Effects.add(new BurstEffect(this.posX, this.posY, 28, 100));
          this.finished = true;
        }
      }
    }
  }
}
