/*
 * Sends one damaging projectile from the given position at the victim through the shared effect
 * list, and marks itself finished inside the constructor.
 */
package game.effects;

import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Effects;
import game.net.handler.Sprite;

public final class Burst extends Actor {
   public Burst(short posX, short posY, Sprite victim, BaseSprite attacker, int damage) {
      this.x = posX;
      this.y = posY;
      this.target = victim;
      Projectile projectile;
      Effects.add(projectile = new Projectile(posX, posY, victim, (byte)71, (byte)-1, (byte)0, (byte)24, damage, attacker));
      this.finished = true;
   }
}
