/*
 * Fires a short volley of projectiles at one victim. Each constructor queues the first projectile,
 * and update adds one more on every third tick, so once the sixth tick finishes the emitter there
 * are three in all. Every projectile is kept in the local list as well as handed to the shared
 * effect list, so that setPhase can later rewrite each one's damage by its list position.
 */
package game.effects;

import app.map.ObjectList;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Effects;
import game.net.handler.Sprite;

public final class Emitter extends Actor {
   private byte tick;
   private ObjectList list = new ObjectList();

   public Emitter(short posX, short posY, Sprite victim, BaseSprite attacker) {
      super.target = victim;
      this.x = posX;
      this.y = posY;
      this.owner = attacker;
      // This constructor never calls setDamage, so neither the emitter's damage nor noDamage is
      // set here.
      Actor created = new Projectile(posX, posY, victim, (byte)71, (byte)-2, (byte)0, (byte)30);
      Projectile projectile = (Projectile)created;
      created.owner = attacker;
      this.list.add(projectile);
      Effects.add(projectile);
   }

   public Emitter(short posX, short posY, Sprite victim, BaseSprite attacker, int damage) {
      super.target = victim;
      this.damage = damage;
      this.x = posX;
      this.y = posY;
      this.owner = attacker;
      Projectile projectile = new Projectile(posX, posY, victim, (byte)71, (byte)-2, (byte)0, (byte)30);
      if(damage <= 0) {
         this.noDamage = true;
      }

      ((Actor)projectile).owner = attacker;
      projectile.setDamage(damage);
      this.list.add(projectile);
      Effects.add(projectile);
   }

   public final void update() {
      // Ticks 3 and 6 each add a projectile, and tick 6 also finishes the emitter, so the byte
      // counter stays far below its limit.
      ++this.tick;
      // one more projectile every third tick
      if(this.tick % 3 == 0) {
         Projectile projectile = new Projectile(this.x, this.y, super.target, (byte)71, (byte)-2, (byte)0, (byte)30);
         // A non-positive damage marks the emitter as no-damage.
         if(this.damage <= 0) {
            this.noDamage = true;
         }

         ((Actor)projectile).owner = this.owner;
         projectile.setDamage(this.damage);
         this.list.add(projectile);
         Effects.add(projectile);
      }

      if(this.tick >= 6) {
         this.finished = true;
      }

   }

   public final void setPhase(int phase) {
      // The loop runs over the list and reads values at the same index, so values must hold at
      // least as many entries as there are projectiles.
      for(int index = 0; index < this.list.size(); ++index) {
         Projectile projectile;
         if((projectile = (Projectile)this.list.get(index)) != null && this.values != null) {
            // Example: a value of 30 at index 1 gives the second projectile a damage of 10.
            projectile.setDamage(this.values[index] / 3);
         }
      }

   }
}
