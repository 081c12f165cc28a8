/*
 * Steers a shot toward a victim sprite, taking the victim's current position on every update while
 * it has a target. Each update turns the offset into an angle and moves at most a fixed speed
 * along it, then snaps an axis onto the target when the remaining distance on it is no more than
 * that axis's step. When both axes have snapped it plays two arrival effects and reports the
 * damage. The victim gets the owner's status if its hp is zero or less, and the shot finishes.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Player2;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;

/**
 * Shot that steers toward the target sprite's position, re-reading it each update. It ends once
 * both axes have snapped onto that point.
 */
public final class HomingShot extends Actor {
   private int targetX;
   private int targetY;
   private short speed;
   private int frame;
   private int dx;
   private int dy;
   private short bias;
   private int angle;
   private int distX;
   private int distY;
   private short stepX;
   private short stepY;
   private boolean hitX;
   private boolean hitY;
   private int imageId;

   public HomingShot(short x, short y, BaseSprite attacker, Sprite victim) {
      // frame starts at 3 so the first update wraps it straight to 0.
      this.frame = 3;
      super.x = x;
      super.y = y;
      super.target = victim;
      this.targetX = victim.x;
      this.targetY = victim.y;
      this.imageId = 70;
      this.speed = 10;
      this.targetY += 5;
      Effects.spawnEffect(x, y, 66);
      super.owner = attacker;
   }

   public final void render(Painter painter) {
      Image image;
      if ((image = Effects.getImage(this.imageId)) != null) {
         painter.drawRegion(image, 0, this.frame * Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), 0, super.x, super.y, 3);
      }

   }

   public final void update() {
      ++this.frame;
      if (this.frame >= 3) {
         this.frame = 0;
      }

      if (super.target != null) {
         this.targetX = super.target.x;
         this.targetY = super.target.y;
      }

      // The offsets are narrowed to short before the angle is computed, so they follow 16-bit
      // wraparound.
      this.dx = (short)(this.targetX - super.x);
      this.dy = (short)(this.targetY - super.y);
      this.angle = MathUtil.angleOf(this.dx, this.dy);
      // Shifting by 10 divides the fixed-point product of speed and cosine by 1024, giving a
      // whole-pixel step that keeps its sign.
      this.stepX = (short)(this.speed * MathUtil.cos(this.angle) >> 10);
      this.stepY = (short)(this.speed * MathUtil.sin(this.angle) >> 10);
      super.x += this.stepX;
      super.y += this.stepY;
      this.distX = Math.abs(super.x - this.targetX);
      this.distY = Math.abs(super.y - this.targetY);
      if (this.distX <= this.stepX) {
         super.x = (short)this.targetX;
         this.hitX = true;
      }

      // hitX and hitY are never cleared, so an axis stays snapped once it has matched.
      if (this.distY <= this.stepY) {
         super.y = (short)this.targetY;
         this.hitY = true;
      }

      if (this.hitX && this.hitY) {
         game.net.handler.Effects.play(75, super.x, super.y);
         game.net.handler.Effects.play(238, super.x, super.y);
         // The damage is shown only when positive. The arrival sprites 75 and 238
         // always spawn.
         if (super.damage > 0) {
            // The direction is -1 when the owner is to the right of the victim, otherwise 1.
            super.showDamage(super.damage, 0, super.x, super.y, (super.owner.x > super.target.x) ? -1 : 1);
         }

         if (super.target.getHp() <= 0) {
            Player2.applyStatus(super.target, super.owner.objectId);
         }

         super.finished = true;
      }

      // trail puff every other frame while still travelling
      if (super.x != this.targetX && super.y != this.targetY && MainCanvas.frameCounter % 2 == 0) {
         Effects.spawnEffect(super.x, super.y - 5, 73);
      }

   }
}
