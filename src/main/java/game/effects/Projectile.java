/*
 * Moves a sprite from a start point to a target along evenly spaced points precomputed by
 * computeTrajectory, advancing one point per update. On arrival it plays hit effects chosen by
 * kind and effectId, shows damage, and applies a status or knockback to the target. Kind 100
 * instead homes on the live target with a fixed step and leaves its drawing to effects spawned
 * each tick. Unqualified Effects is this package's class; game.net.handler.Effects is named in
 * full where actors are queued or ids played.
 */
package game.effects;

import app.chat.Geometry;
import app.chat.MathUtil;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import app.unit.Missile;
import javax.microedition.lcdui.Image;

public class Projectile extends Actor {
  public byte kind;
  private byte effectId;
  public short targetX;
  public short targetY;
  public int[] xs;
  public int[] ys;
  private short deltaX;
  private short deltaY;
  private short direction;
  private short offset;
  private short lifetime;
  private int angle;
  private byte segmentDivisor;
  private byte tilt;
  private byte layer;
  public byte frame;
  public short index;

  public Projectile() {
  }

  /**
   * The parameter named offset becomes effectId and the one named layer becomes segmentDivisor,
   * while the offset field itself starts at 0.
   */
  public Projectile(short x, short y, Sprite target, byte shot_type, byte offset, byte actorIndex, byte layer) {
    this.posX = x;
    this.posY = y;
    this.target = target;
    this.targetX = target.x;
    this.targetY = target.y;
    this.segmentDivisor = layer;
    this.kind = shot_type;
    this.effectId = offset;
    this.offset = 0;

    if (shot_type == 46) {
      this.angle = 0;
    }

    computeTrajectory();
  }

  /**
   * This constructor ignores its kind, effect, effectId and segmentDivisor arguments. It always
   * builds kind 71 (0x47) with divisor 24 and effectId -1, so on arrival the hit is handed to a
   * LaserBeam.
   */
  public Projectile(short x, short y, Sprite target, byte kind, byte effect, byte effectId, byte segmentDivisor,
      int damage, Sprite owner) {
    this.posX = x;
    this.posY = y;
    this.target = target;
    this.targetX = target.x;
    this.targetY = target.y;
    this.segmentDivisor = 24;
    this.kind = 71;
    this.effectId = -1;
    this.offset = 0;
    computeTrajectory();
    this.damage = damage;
    this.owner = owner;
  }

  /**
   * Here the effectId argument becomes offset, the transform used when drawing, and for kind 46 it
   * also becomes the angle.
   */
  public Projectile(short x, short y, Sprite target, byte kind, byte effect, byte effectId, byte segmentDivisor,
      int lifetime) {
    this.posX = x;
    this.posY = y;
    this.target = target;
    this.targetX = target.x;
    this.targetY = target.y;
    this.segmentDivisor = segmentDivisor;
    this.kind = kind;
    this.effectId = effect;
    this.offset = (short) effectId;

    if (kind == 46) {
      this.angle = effectId;
    }

    this.lifetime = (short) lifetime;
    computeTrajectory();
  }

  /**
   * This constructor aims at a fixed point and sets no target sprite.
   */
  public Projectile(short x, short y, short dstX, short dstY, byte kind, byte effect,
      byte effectId, byte segmentDivisor) {
    this.posX = x;
    this.posY = y;
    this.targetX = dstX;
    this.targetY = dstY;
    this.segmentDivisor = segmentDivisor;
    this.kind = kind;
    this.effectId = effect;
    this.offset = 0;

    if (kind == 46) {
      this.angle = 0;
    }
    computeTrajectory();
  }

  public void computeTrajectory() {
    this.deltaX = (short) (this.targetX - this.posX);
    this.deltaY = (short) (this.targetY - this.posY);
    this.direction = (short) MathUtil.angleOf(this.deltaX, this.deltaY);

    // segmentDivisor must be non-zero. With divisor 24, deltaX 120 and deltaY -48, steps is 168 /
    // 24 = 7. The points then run from the start to 6/7 of the way, xs[6] = posX + 102, until
    // arrival overwrites the last point with the target.
    int steps = (Math.abs(this.deltaX) + Math.abs(this.deltaY)) / this.segmentDivisor;
    if (steps < 2) {
      steps = 2;
    }

    this.xs = new int[steps];
    this.ys = new int[steps];

    for (int i = 0; i < steps; i++) {
      this.xs[i] = this.posX + (i * this.deltaX) / steps;
      this.ys[i] = this.posY + (i * this.deltaY) / steps;
    }

    // Kinds 2 and 0x47 take their frame row (tilt) and draw transform (angle) from tables indexed
    // by the path angle, with Y negated before the lookup.
    if (this.kind == 0x02 || this.kind == 0x47) {
      int idx = Missile.findAngleIndex(MathUtil.angleOf(this.deltaX, -this.deltaY));
      this.tilt = Missile.directionIndexTable[idx];
      this.angle = Missile.transformTable[idx];
    }
  }

  public final void render(Painter painter) {
    Image image;
    if (this.kind == 100) {
      return;
    }

    if (this.kind == 0x47 || this.kind == 0x02) {
      if ((image = Effects.getImage(this.kind)) == null) {
        return;
      }
      painter.drawRegion(image, 0,
          this.tilt * Effects.getFrameHeight(this.kind),
          Effects.getFrameWidth(this.kind),
          Effects.getFrameHeight(this.kind),
          this.angle, this.xs[this.index], this.ys[this.index],
          Painter.FLAG_2 | Painter.FLAG_1);
      return;
    }

    if ((image = Effects.getImage(this.kind)) == null) {
      return;
    }

    // All other kinds animate by frame row and use offset as the draw transform.
    painter.drawRegion(image, 0,
        this.frame * Effects.getFrameHeight(this.kind),
        Effects.getFrameWidth(this.kind),
        Effects.getFrameHeight(this.kind),
        this.offset, this.xs[this.index], this.ys[this.index],
        Painter.FLAG_2 | Painter.FLAG_1);
  }

  public void update() {
    try {
      // kind 100 chases the target every tick instead of following the precomputed path
      if (this.kind == 100) {
        // Kind 100 cycles four frames and aims 20 pixels above the target's point.
        if (++this.frame >= 4)
          this.frame = 0;

        if (this.target != null) {
          this.targetX = this.target.x;
          this.targetY = (short) (this.target.y - 20);
        } else {
          this.finished = true;
        }

        this.deltaX = (short) (this.targetX - this.posX);
        this.deltaY = (short) (this.targetY - this.posY);
        this.direction = (short) MathUtil.angleOf(this.deltaX, this.deltaY);

        short stepX = (short) ((MathUtil.cos(this.direction) * 12) >> 10);
        short stepY = (short) ((MathUtil.sin(this.direction) * 12) >> 10);

        this.posX += stepX;
        this.posY += stepY;

        short distX = (short) Math.abs(this.posX - this.targetX);
        short distY = (short) Math.abs(this.posY - this.targetY);

        boolean arrivedX = false;
        boolean arrivedY = false;

        if (this.target.objectType == 1 &&
            (this.target.getMapLayer() == 1 || this.target.getMapLayer() == 5)) {
          arrivedX = true;
          arrivedY = true;
        }

        // Arrival needs both axes snapped or a straight-line distance under 20, whichever comes
        // first.
        int dist = Geometry.distance(this.posX, this.posY, this.targetX, this.targetY);

        if (distX <= stepX) {
          this.posX = this.targetX;
          arrivedX = true;
        }
        if (distY <= stepY) {
          this.posY = this.targetY;
          arrivedY = true;
        }

        if ((arrivedX && arrivedY) || dist < 20) {
          if (this.target.getHp() <= 0) {
            Player2.applyStatus(this.target, this.owner.objectId);
          }
          this.finished = true;

          if (this.target != null) {
            Effects.spawnEffect(this.posX, this.posY, 24);
            this.target.setFlashed(true);
          }
        }

        // The layer effect is spawned at the current point every tick, including the arrival tick.
        Effects.spawnEffect(this.posX, this.posY, this.layer);

        return;
      }

      if (++this.frame >= Effects.getFrameCount(this.kind)) {
        this.frame = 0;
      }

      // The index rises by one per tick, so an n-point path finishes on update n. With 7 points,
      // the index reaches 7, is clamped to 6, and that point is set to the target.
      if (this.index < this.xs.length) {
        this.index++;
      }

      if (this.index >= this.xs.length) {
        this.index = (short) (this.xs.length - 1);
        this.xs[this.index] = this.targetX;
        this.ys[this.index] = this.targetY;
        this.finished = true;

        // effectId -1 passes the hit on to a LaserBeam at the target. The showDamage call below is
        // skipped for it, since the beam chains itself.
        if (this.effectId == -1) {
          LaserBeam laser = new LaserBeam(this.targetX, this.targetY, this.target, this.owner, this.damage);
          game.net.handler.Effects.add(laser);
          Effects.spawnEffect(this.targetX, this.targetY, 0x2A);
        }

        if (this.finished) {
          switch (this.kind) {
            case 32:
              Effects.spawnEffect(this.targetX, this.targetY, 50);
              break;
          }

          if (this.damage == 0) {
            this.noDamage = true;
          }
          if (this.effectId != -1) {
            showDamage(this.damage, 0, this.targetX, this.targetY,
                this.owner.x > this.targetX ? -1 : 1);
          }
        }

        switch (this.kind) {
          case 34:
            Effects.spawnEffect(this.targetX, this.targetY, 0x1B);
            Effects.spawnEffect(this.targetX, this.targetY, 0x73);
            break;
          case 53:
            Effects.spawnEffect(this.targetX, this.targetY, this.effectId);
            Effects.spawnEffect(this.targetX, this.targetY + Effects.getFrameHeight(this.kind) / 3, 0x54);
            break;
        }

        // A positive effectId spawns that effect, except 68, which plays 0x88. The values -2 and
        // -3 play 0x85 and 0x86 below.
        if (this.effectId > 0) {
          if (this.effectId == 68) {
            game.net.handler.Effects.play(0x88, this.targetX, this.targetY);
          } else {
            Effects.spawnEffect(this.targetX, this.targetY, this.effectId);
          }
        }

        switch (this.effectId) {
          case -2:
            game.net.handler.Effects.play(0x85, this.targetX, this.targetY);
            break;
          case -3:
            game.net.handler.Effects.play(0x86, this.targetX, this.targetY);
            break;
        }

        // This runs for every arrival, including the LaserBeam hand-off, so the beam's target is
        // given a status or knockback here as well.
        if (this.target.getHp() <= 0) {
          Player2.applyStatus(this.target, this.owner.objectId);
        } else {
          this.target.computeKnockback(this.owner);
        }
      }
    } catch (Exception e) {
      // Any exception during an update, such as from a missing target or owner, ends the shot
      // instead of propagating.
      this.finished = true;
    }
  }
}
