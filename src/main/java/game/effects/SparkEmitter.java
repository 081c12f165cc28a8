/*
 * Fires a run of Projectiles, each created with the emitter's target sprite and placed 5 pixels
 * below the emitter. It copies its own damage into each one and adds it to the shared effect list.
 * It spawns on every second update and finishes on the update that creates the nineteenth.
 */
package game.effects;

import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Effects;
import game.net.handler.Sprite;

/**
 * Invisible emitter: paint draws nothing. While active it fires Projectiles 5 pixels below its
 * position and hands each one its damage.
 */
public final class SparkEmitter extends Actor {
   private short originX;
   private short originY;
   private short spreadX;
   private short spreadY;
   private byte frame;
   private boolean active;
   private int spawned;

   public SparkEmitter(short x, short y, Sprite sprite) {
      super.x = x;
      super.y = y;
      super.target = sprite;
      this.originX = sprite.x;
      this.originY = sprite.y;
      this.spreadX = 31;
      this.spreadY = 33;
      this.active = true;
   }

   public final void render(Painter painter) {
   }

   public final void update() {
      if (this.active) {
         ++this.frame;
         // frame runs 1, 2, 3, 4 and then resets to 0, so frames 1 and 3 fire. That means updates
         // 1, 3, 5 and so on, and the 19th projectile comes on update 37.
         if (this.frame % 2 != 0) {
            short baseKind = 32;
            short reach = 50;
        
            int kind = 32;
            int delay = 20;
            Projectile projectile = new Projectile(super.x, (short)(super.y + 5), super.target, (byte)kind, (byte)reach, (byte)0, (byte)delay);
            // A zero damage also marks the emitter itself as noDamage, and the zero value is still
            // handed to the projectile.
            if (super.damage == 0) {
               super.noDamage = true;
            }

            projectile.setDamage(super.damage);
            Effects.add(projectile);
            ++this.spawned;
         }

         if (this.frame > 3) {
            this.frame = 0;
         }
      }

      if (this.spawned == 19) {
         super.finished = true;
      }

   }
}
