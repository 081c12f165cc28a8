/*
 * Keeps two orbit points on opposite sides of a centre 15 pixels above the given position, draws
 * each point as an upper and a lower sprite, and fires projectiles from those points at a copied
 * list of victims. On every 15th value of the global frame counter a round sends four projectiles
 * to each non-null victim, two from each orbit point. The update that sees the second round
 * finishes the spawner. The orbit points turn 30 degrees per update, and the sprites cycle through
 * three frame rows.
 */
package game.effects;

import app.chat.MathUtil;
import app.map.ObjectList;
import app.map.Painter;
import game.net.handler.Actor;
import game.net.handler.Sprite;
import javax.microedition.lcdui.Image;
import com.code.main.MainCanvas;

public final class Spawner extends Actor {
   private int[] angles = new int[]{0, 180};
   private int[] counts = new int[]{9};
   private byte frame;
   private int rounds;
   private int pick;
   private int size;
   private int size2;
   private ObjectList list = new ObjectList();

   public Spawner(short posX, short posY, ObjectList victims) {
      this.x = posX;
      this.y = (short) (posY - 15);
      // The victims are copied into a separate list, so later changes to the caller's list do not
      // change who is targeted.
      this.fillList(victims);
      Effects.spawnEffect(posX, posY, 17);
      // size and size2 are the image ids of the upper and lower sprites, and they also serve as
      // the projectile images.
      this.size = 25;
      this.size2 = 26;
   }

   public Spawner(short posX, short posY, ObjectList victims, int[] damages) {
      this.x = posX;
      this.y = (short) (posY - 15);
      this.fillList(victims);
      Effects.spawnEffect(posX, posY, 17);
      this.size = 25;
      this.size2 = 26;
      this.values = damages;
   }

   private void fillList(ObjectList source) {
      // Clearing first means the list holds only the sprites of this copy.
      this.list.items.removeAllElements();

      for(int index = 0; index < source.size(); ++index) {
         Sprite sprite;
         if((sprite = (Sprite)source.get(index)) != null) {
            this.list.add(sprite);
         }
      }

   }

   public final void render(Painter painter) {
      for(int index = 0; index < this.angles.length; ++index) {
         Image image;
         if((image = Effects.getImage(this.size)) != null) {
            // Offsets are cos or sin times 40 divided by 1024, an orbit radius of 40: angle 0 sits
            // 40 pixels right of centre and angle 180 sits 40 pixels left.
            painter.drawRegion(image, 0, this.frame * Effects.getFrameHeight(this.size), Effects.getFrameWidth(this.size), Effects.getFrameHeight(this.size), 0, this.x + MathUtil.cos(this.angles[index]) * 40 / 1024, this.y + MathUtil.sin(this.angles[index]) * 40 / 1024, Painter.FLAG_2 | Painter.FLAG_1);
         }

         Image lowerImage;
         if((lowerImage = Effects.getImage(this.size2)) != null) {
            // The lower sprite is drawn half the upper image's frame height below the upper one.
            painter.drawRegion(lowerImage, 0, this.frame * Effects.getFrameHeight(this.size2), Effects.getFrameWidth(this.size2), Effects.getFrameHeight(this.size2), 0, this.x + MathUtil.cos(this.angles[index]) * 40 / 1024, this.y + MathUtil.sin(this.angles[index]) * 40 / 1024 + Effects.getFrameHeight(this.size) / 2, Painter.FLAG_2 | Painter.FLAG_1);
         }
      }

   }

   private void spawnProjectile(short fromX, short fromY, short toX, short toY, byte imageId, byte speed, Sprite victim, int damage) {
      Projectile projectile = new Projectile(fromX, fromY, toX, toY, imageId, (byte)68, (byte)0, (byte)20);
      ((Actor)projectile).owner = super.owner;
      projectile.setDamage(damage);
      ((Actor)projectile).target = victim;
      game.net.handler.Effects.add(projectile);
   }

   public final void update() {
      ++this.frame;
      // frame cycles 0, 1, 2 and picks the frame row for both sprites.
      if(this.frame >= 3) {
         this.frame = 0;
      }

      // every 15 frames fire from both orbit points at each victim
      if(MainCanvas.frameCounter % 15 == 0 && this.list != null) {
         ++this.rounds;

         for(int index = 0; index < this.list.size(); ++index) {
            Sprite victim;
            if((victim = (Sprite)this.list.get(index)) != null) {
               int damage = 0;
               // Only indices below values.length - 1 get damage. With values {40, 60, 80},
               // victims 0 and 1 take 20 and 30 and victim 2 takes 0. Without values every shot
               // deals 0 and sets noDamage.
               if(this.values != null && index < this.values.length - 1) {
                  damage = this.values[index] / 2;
               }

               if(damage == 0) {
                  this.noDamage = true;
               }

               this.spawnProjectile((short)(this.x + MathUtil.cos(this.angles[0]) * 40 / 1024), (short)(this.y + MathUtil.sin(this.angles[0]) * 40 / 1024), victim.x, victim.y, (byte)this.size, (byte)20, victim, damage);
               // The lower shot starts half a frame height lower and aims a quarter frame height
               // above the victim's y.
               this.spawnProjectile((short)(this.x + MathUtil.cos(this.angles[0]) * 40 / 1024), (short)(this.y + MathUtil.sin(this.angles[0]) * 40 / 1024 + Effects.getFrameHeight(this.size) / 2), victim.x, (short)(victim.y - Effects.getFrameHeight(this.size) / 4), (byte)this.size2, (byte)20, victim, damage);
               this.pick = this.counts[Math.abs(MainCanvas.random.nextInt() % this.counts.length)];
               this.spawnProjectile((short)(this.x + MathUtil.cos(this.angles[1]) * 40 / 1024), (short)(this.y + MathUtil.sin(this.angles[1]) * 40 / 1024), victim.x, victim.y, (byte)this.size, (byte)20, victim, damage);
               this.spawnProjectile((short)(this.x + MathUtil.cos(this.angles[1]) * 40 / 1024), (short)(this.y + MathUtil.sin(this.angles[1]) * 40 / 1024 + Effects.getFrameHeight(this.size) / 2), victim.x, (short)(victim.y - Effects.getFrameHeight(this.size) / 4), (byte)this.size2, (byte)20, victim, damage);
            }
         }
      }

      // This check runs on every update, so the spawner finishes in the same update that fires the
      // second round.
      if(this.rounds == 2) {
         this.finished = true;
      }

      for(int index = 0; index < this.angles.length; ++index) {
         int[] angleList;
         (angleList = this.angles)[index] += 30;
         // Each angle steps 0, 30 and so on up to 360, and then 390 is reset to 0.
         if(this.angles[index] > 360) {
            this.angles[index] = 0;
         }
      }

   }
}
