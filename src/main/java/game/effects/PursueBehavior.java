/*
 * Drives one unit's attack on a target, advanced one update at a time until finished is set. The
 * constructor records the start point, picks an engagement range and sets the unit's map layer for
 * city or battle mode. In city mode, update first steps the unit toward the target until it is in
 * range. In both modes it then waits for the unit's combat state to match a pair in animationFor.
 * A match marks the attack engaged, and a later update delivers the hit, knockback, damage text
 * and effect, or for stage 2 a one-time sprite.
 */
package game.effects;

import app.chat.Geometry;
import app.chat.MathUtil;
import app.game.BattleScreen;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Effects;
import game.net.handler.Player2;
import game.net.handler.Sprite;

public final class PursueBehavior extends Actor {
  private BaseSprite entity;
  private int stage;
  /**
   * Engagement distance, 150 for TYPE_G units and 60 for the rest; in city mode stepping stops
   * once the target is nearer than this.
   */
  private int range;
  private int speed;
  private boolean engaged;
  /**
   * Keeps the stage 2 sprite to one addStaticSprite call, though that branch runs on every engaged
   * update.
   */
  private boolean fired;
  /**
   * Starts false in city mode and latches true once the target is in range; update reads it only
   * in city mode.
   */
  private boolean chasing;
  private int stepX;
  private int stepY;
  private int angle;
  /**
   * Offset to the target measured from posX/posY, which only the constructor sets, to the unit's
   * starting point.
   */
  private int dx;
  private int dy;

  public PursueBehavior(BaseSprite unit, Sprite tgt) {
    this.posX = unit.x;
    this.posY = unit.y;
    this.entity = unit;
    this.target = tgt;

    if (unit.unitType == BaseSprite.TYPE_G) this.range = 150; else this.range = 60;
    this.speed = 15;

    // Faces the unit toward the target before the first update.
    unit.direction2 = MathUtil.directionTo(unit, tgt);
    this.chasing = true;
    // In city mode the unit must first walk into range, so it starts out not chasing.
    if (BattleScreen.cityMode) this.chasing = false;

    // Layers 3 and 6 are left as they are; layer 3 makes update end at once.
    if (tgt != null && BattleScreen.cityMode
        && unit.mapLayer != 3 && unit.mapLayer != 6) {
      unit.stateIndex = 0;
      unit.mapLayer = 6;
    }
    if (!BattleScreen.cityMode) {
      unit.stateIndex = 0;
      unit.mapLayer = 7;
    }
  }

  // map unit type + combat state to the effect id, or -1 when none applies
  private static int animationFor(int type, int state) {
    // Only these five type/state pairs start an attack; a TYPE_G unit in state 1 yields 2, which
    // update treats as the delayed-sprite stage.
    if (type == BaseSprite.TYPE_F && state == 13) return 136;
    if (type == BaseSprite.TYPE_E && state == 3)  return 134;
    if (type == BaseSprite.TYPE_G && state == 1)  return 2;
    if (type == BaseSprite.TYPE_D && state == 4)  return 135;
    if (type == BaseSprite.TYPE_C && state == 10) return 59;
    return -1;
  }

  public final void update() {
    // A unit on layer 3 cancels the pursuit and drops the target reference.
    if (this.entity.mapLayer == 3) { this.finished = true; this.target = null; return; }
    if (BattleScreen.cityMode && this.entity.removed) { this.finished = true; this.target = null; return; }
    if (this.target != null) {
      if (BattleScreen.cityMode) {
        // chase phase: close the distance, then engage
        if (Geometry.distance(this.entity.x, this.entity.y, this.target.x, this.target.y) < this.range || this.chasing) {
          this.chasing = true;
          // Pinning prev to the current position and zeroing the step stops the unit moving this
          // update.
          this.entity.prevX = this.entity.x;
          this.entity.prevY = this.entity.y;
          this.stepX = 0;
          this.stepY = 0;
          // On the first in-range update the unit switches to layer 7 and its animation restarts,
          // and prev is overwritten with the target's position.
          if (this.entity.mapLayer != 7) {
            this.entity.stateIndex = 0;
            this.entity.mapLayer = 7;
            this.entity.prevX = this.target.x;
            this.entity.prevY = this.target.y;
          }
          // engaged is set by the animationFor check at the end of an earlier update, so the hit
          // lands one update after the matching state appears.
          if (this.engaged) {
            this.target.setFlashed(true);
            // Stage 2 spawns a sprite 40 pixels above the unit at once, but finishes only when the
            // unit reaches state 3.
            if (this.stage == 2) {
              if (this.entity.stateIndex == 3) { BattleScreen.playAttackEffect(this.entity.direction2, this.entity.unitType, this.entity); this.finished = true; }
              if (!this.fired) {
                BattleScreen screen = MainCanvas.mainMenu;
                BattleScreen.addStaticSprite(80, this.entity, this.target, this.entity.x, this.entity.y - 40, this.damage, (byte) 0, 80);
                this.fired = true;
              }
            } else {
              // Any other stage resolves in this one update, applying status if the target's
              // health is at or below 0.
              BattleScreen.playAttackEffect(this.entity.direction2, this.entity.unitType, this.entity);
              this.target.setTarget(this.entity);
              this.target.computeKnockback(this.entity);
              Effects.play(this.stage, this.target.x, this.target.y - this.target.getHeight() / 2);
              this.finished = true;
              showDamage(this.damage, 0, this.target.x, this.target.y - 40, 1);
              this.entity.attacker = null;
              if (this.target.getHp() <= 0) Player2.applyStatus(this.target, this.entity.objectId);
            }
          }
          // Checked after the engaged block, so a new match is acted on next update; engaged stays
          // true once set.
          if (animationFor(this.entity.unitType, this.entity.stateIndex) != -1) {
            this.stage = animationFor(this.entity.unitType, this.entity.stateIndex);
            this.engaged = true;
          }
        }
        if (!this.chasing) {
          // step toward the target along the attack angle
          this.dx = this.target.x - this.posX;
          this.dy = this.target.y - this.posY;
          this.angle = MathUtil.angleOf(this.dx, this.dy);
          // The shift divides by 1024: if cos yields 1024 at angle 0, stepX = 15*1024>>10 = 15
          // pixels.
          this.stepX = this.speed * MathUtil.cos(this.angle) >> 10;
          this.stepY = this.speed * MathUtil.sin(this.angle) >> 10;

          ((Player2) this.entity).direction2 = MathUtil.directionTo(this.entity, this.target);
          this.entity.stateIndex = 0;
          this.entity.mapLayer = 6;
          this.entity.prevX = this.target.x;
          this.entity.prevY = this.target.y;
          this.entity.x = (short) (this.entity.x + this.stepX);
          this.entity.y = (short) (this.entity.y + this.stepY);
          this.entity.refresh();
        }
      } else {
        // Battle mode has no chase; the engaged logic mirrors the city branch, but noDamage is
        // flagged when damage is 0.
        if (this.engaged) {
          if (this.stage == 2) {
            if (this.entity.stateIndex == 3) { BattleScreen.playAttackEffect(this.entity.direction2, this.entity.unitType, this.entity); this.finished = true; }
            if (!this.fired) {
              if (this.damage == 0) this.noDamage = true;
              BattleScreen screen = MainCanvas.mainMenu;
              BattleScreen.addStaticSprite(80, this.entity, this.target, this.entity.x, this.entity.y - 40, this.damage, (byte) 0, 80);
              this.fired = true;
            }
          } else {
            BattleScreen.playAttackEffect(this.entity.direction2, this.entity.unitType, this.entity);
            this.target.setTarget(this.entity);
            Effects.play(this.stage, this.target.x, this.target.y - this.target.getHeight() / 2);
            this.finished = true;
            // The last argument is -1 when the unit stands right of the target, otherwise 1,
            // including equal x.
            showDamage(this.damage, 0, this.target.x, this.target.y - this.target.getHeight() / 2,
                this.entity.x > this.target.x ? -1 : 1);
            if (this.damage == 0) this.noDamage = true;
            this.entity.attacker = null;
            // Outside city mode, computeKnockback runs only while the target's health is still above
            // 0.
            if (this.target.getHp() <= 0) Player2.applyStatus(this.target, this.entity.objectId);
            else this.target.computeKnockback(this.entity);
          }
        }
        if (animationFor(this.entity.unitType, this.entity.stateIndex) != -1) {
          this.stage = animationFor(this.entity.unitType, this.entity.stateIndex);
          this.engaged = true;
        }
      }
    } else {
      // no target: stop and clear pursuit
      if (BattleScreen.cityMode) { this.stepX = 0; this.stepY = 0; this.entity.prevX = this.entity.x; this.entity.prevY = this.entity.y; }
      // Layer 0 is set in both modes before finishing.
      this.entity.mapLayer = 0;
      this.finished = true;
    }
  }
}
