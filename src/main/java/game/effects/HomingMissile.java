/*
 * Flies a body sprite with a trailing tail toward a target sprite after a start delay, re-aiming
 * at the target's current position on every tick. Each tick it turns the remaining offset into a
 * heading, moves a fixed speed along it, and snaps each axis to the target once close enough. On
 * arrival it shows damage, then applies a status or knocks the target back, and plays a hit effect
 * at the target point.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

public final class HomingMissile extends Actor {
  private int frame;
  private int tailFrame;
  private short targetX;
  private short targetY;
  private int heading;
  private short deltaX;
  private short deltaY;
  private short stepX;
  private short stepY;
  private short speed;
  private short pad;
  private byte delay;
  private boolean reachedX;
  private boolean reachedY;
  private int tailImageId;
  private int bodyImageId;
  private int distanceX;
  private int distanceY;

  public HomingMissile(short startX, short startY, Sprite target, int delay) {
    this.delay = (byte) delay;
    this.posX = startX;
    this.posY = startY;
    this.target = target;
    this.speed = 15;
    this.bodyImageId = 25;
    this.tailImageId = 26;

    // The launch effect is spawned at construction, while the missile itself stays hidden until
    // its delay runs out.
    Effects.spawnEffect(startX, startY, 0x43);
  }

  public final void render(Painter painter) {
    // The missile stays hidden while delay is 0 or more, matching the ticks on which update does
    // not move it.
    if (this.delay >= 0) return;

    // body frame
    Image image = Effects.getImage(this.bodyImageId);
    if (image != null) {
      painter.drawRegion(image, 0,
          this.frame * Effects.getFrameHeight(this.bodyImageId),
          Effects.getFrameWidth(this.bodyImageId),
          Effects.getFrameHeight(this.bodyImageId),
          0, this.posX, this.posY, Painter.FLAG_2 | Painter.FLAG_1);
    }

    // tail frame
    Image tailImage = Effects.getImage(this.tailImageId);
    if (tailImage != null) {
      painter.drawRegion(tailImage, 0,
          this.tailFrame * Effects.getFrameHeight(this.tailImageId),
          Effects.getFrameWidth(this.tailImageId),
          Effects.getFrameHeight(this.tailImageId),
          0, this.posX,
          this.posY + Effects.getFrameHeight(this.bodyImageId) / 2,
          Painter.FLAG_2 | Painter.FLAG_1);
    }
  }

  public final void update() {
    // The delay is decremented before the check below, so a delay of 0 moves on the first update
    // and a delay of d moves from update d + 1.
    if (this.delay >= 0) {
      this.delay--;
    }

    if (this.delay < 0) {
      // move toward target
      this.tailFrame = (this.tailFrame + 1) % 3;
      this.frame = (this.frame + 1) % 4;

      if (this.target != null) {
        this.targetX = this.target.x;
        this.targetY = this.target.y;
      } else {
        this.finished = true;
        return;
      }

      this.deltaX = (short) (this.targetX - this.posX);
      this.deltaY = (short) (this.targetY - this.posY);
      // The heading is recomputed from the live offset every tick, so the missile curves after a
      // moving target.
      this.heading = MathUtil.angleOf(this.deltaX, this.deltaY);
      // Shifting right by 10 divides by 1024, rounding down, which gives a per-axis step scaled by
      // speed.
      this.stepX = (short) (MathUtil.cos(this.heading) * this.speed >> 10);
      this.stepY = (short) (MathUtil.sin(this.heading) * this.speed >> 10);

      this.posX += this.stepX;
      this.posY += this.stepY;

      this.distanceX = Math.abs(this.posX - this.targetX);
      this.distanceY = Math.abs(this.posY - this.targetY);

      // An axis snaps to the target once the remaining gap is no larger than that axis's step. The
      // reached flags are never cleared, so an axis stays reached even if the target later moves
      // away on it.
      if (this.distanceX <= this.stepX) {
        this.posX = this.targetX;
        this.reachedX = true;
      }

      if (this.distanceY <= this.stepY) {
        this.posY = this.targetY;
        this.reachedY = true;
      }

      // A target of object type 1 on map layer 1 or 5 counts as reached at once, ending the flight
      // this tick.
      if (this.target.objectType == 1
          && (this.target.getMapLayer() == 1 || this.target.getMapLayer() == 5)) {
        this.reachedX = true;
        this.reachedY = true;
      }

      if (this.reachedX && this.reachedY) {
        this.posX = this.targetX;
        this.posY = this.targetY;
        this.finished = true;

        // A hit without damage is marked as such.
        if (this.damage == 0)
          this.noDamage = true;

        // The damage drifts -1 when the owner is right of the target, otherwise 1.
        showDamage(this.damage, 0, this.targetX, this.targetY,
            this.owner.x > this.targetX ? -1 : 1);

        // A target already at zero hp gets a status from the owner's id instead of a knockback.
        if (this.target.getHp() <= 0) {
          Player2.applyStatus(this.target, this.owner.objectId);
        } else {
          this.target.computeKnockback(this.owner);
        }

        game.net.handler.Effects.play(0x88, this.targetX, this.targetY);
      }
    }
  }
}
