/*
 * Animates a beam sprite along a straight path after a randomly chosen start delay. The path runs
 * from a point 40 right of and 100 above a target point down to that point. The path is
 * precomputed as evenly spaced points that the sprite jumps along. Reaching the end triggers
 * impact effects, a burst and three fireworks, and shows the damage number. A target at zero hp
 * also gets a status from the owner.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class LaserBeam extends Actor {
  private int imageId;
  private int frame;
  private int delay;
  private int startX;
  private int startY;
  private int dx;
  private int dy;
  private int index;
  private int heading;
  private int[] xs;
  private int[] ys;

  private int[] startDelays = { 5, 10, 15, 8, 20, 18 };

  public LaserBeam(int targetX, int targetY, Sprite target, Sprite owner, int damage) {
    this.posX = targetX + 40;
    this.posY = targetY - 100;
    this.startX = targetX;
    this.startY = targetY;
    this.dx = this.startX - this.posX;
    this.dy = this.startY - this.posY;
    this.heading = MathUtil.angleOf(this.dx, this.dy);

    // dx and dy are always -40 and 100, so totalSteps is (40 + 100) / 15 = 9 points. The last of
    // these lies 35 left of and 88 below the start, before the finish snaps it to the target.
    int totalSteps = (Math.abs(this.dx) + Math.abs(this.dy)) / 15;
    if (totalSteps < 2)
      totalSteps = 2;

    this.xs = new int[totalSteps];
    this.ys = new int[totalSteps];

    for (int ix = 0; ix < totalSteps; ix++) {
      this.xs[ix] = this.posX + (ix * this.dx) / totalSteps;
      this.ys[ix] = this.posY + (ix * this.dy) / totalSteps;
    }

    this.imageId = 0x16;
    // nextInt() % 6 lies in -5..5, so taking abs keeps the index inside the six start delays.
    this.delay = this.startDelays[Math.abs(MainCanvas.random.nextInt() % this.startDelays.length)];
    this.owner = owner;
    this.damage = damage;
    this.target = target;
  }

  /**
   * Drawing starts from the first tick, including during the delay, when index is still 0 and the
   * beam sits at its top point.
   */
  public final void render(Painter painter) {
    Image image = Effects.getImage(this.imageId);
    if (image == null) return;

    painter.drawRegion(image, 0,
        this.frame * Effects.getFrameHeight(this.imageId),
        Effects.getFrameWidth(this.imageId),
        Effects.getFrameHeight(this.imageId),
        0, this.xs[this.index], this.ys[this.index],
        Painter.FLAG_2 | Painter.FLAG_1);
  }

  public final void update() {
    if (this.delay >= 0) {
      this.delay--;
    }

    // During the delay the frame advances only on even frame counter values, so the idle animation
    // runs at half speed.
    if (MainCanvas.frameCounter % 2 == 0 && this.delay >= 0) {
      this.frame = (this.frame + 1) % Effects.getFrameCount(this.imageId);
    }

    if (this.delay < 0) {
      // Once the delay is over, a frame of 0 is replaced by 2 before advancing, so it lands on 3
      // modulo the frame count.
      if (this.frame == 0)
        this.frame = 2;
      this.frame = (this.frame + 1) % Effects.getFrameCount(this.imageId);

      if (this.index < this.xs.length) {
        if (this.index >= this.index / 2) {
          this.index += 2;
        } else {
          this.index++;
        }
      }

      // Advancing two points a tick, the 9-point path finishes on the fifth moving tick: the index
      // goes 2, 4, 6, 8, then 10 is clamped to 8.
      if (this.index >= this.xs.length) {
        this.index = this.xs.length - 1;
        this.xs[this.index] = this.startX;
        this.ys[this.index] = this.startY;
        this.finished = true;

        Effects.spawnEffect(this.xs[this.index], this.ys[this.index], 5);
        Effects.spawnEffect(this.xs[this.index], this.ys[this.index], 8);

        BurstEffect burst = new BurstEffect(this.startX,
            this.startY + Effects.getFrameHeight(18) / 2, 61, 20);
        game.net.handler.Effects.add(burst);

        // The damage is shown only when above 0, at the beam's top
        // point.
        if (this.damage > 0) {
          showDamage(this.damage, 0, this.posX, this.posY,
              this.owner.x > this.posX ? -1 : 1);
        }

        // A target still above zero hp gets no knockback here.
        if (this.target.getHp() <= 0) {
          Player2.applyStatus(this.target, this.owner.objectId);
        }

        for (int ix = 0; ix < 3; ix++) {
          Firework firework = new Firework(this.startX, this.startY, 39);
          game.net.handler.Effects.add(firework);
        }
      }
    }
  }
}
