/*
 * A Monster3 whose attacks of types 17, 18 and 19 start per-target visuals at the animation's
 * first frame, and whose pursue steps through a cached frame table one frame per call.
 * updateAttack runs the base logic first, then reads targets and damages as parallel lists by
 * index. startAttack, and each type 18 update, reset frameCounter to 0.
 */
package game.net.handler;

import app.game.BattleScreen;
import app.map.GameUtils;
import com.code.main.MainCanvas;
import game.effects.Explosion;

public final class AnimatedSprite extends Monster3 {
   /**
    * Reset to 0 by startAttack and by every type 18 attack update.
    */
   private int frameCounter;

   public AnimatedSprite() {
   }

   public AnimatedSprite(int x) {
      super(x);
      // GameUtils.reserve runs only in this constructor; the no-argument one skips it.
      GameUtils.reserve();
   }

   @Override
   public final void update() {
      super.update();
   }

   @Override
   public final void updateAttack() {
      super.updateAttack();
      // The cast keeps only the low 16 bits of attackType before comparing. Effects start only
      // while frameRow and frameCol are both 0, once for each non-null target.
      if ((short)this.attackType == 17) {
         if (this.frameRow == 0 && this.frameCol == 0) {
            for (int i = 0; i < this.targets.size(); i++) {
               Sprite spriteObject;
               if ((spriteObject = (Sprite)this.targets.get(i)) != null) {
                  game.effects.Effects.spawnEffect(spriteObject.x, spriteObject.y - 35, 54);
                  // The damage text is the damages entry with the target's index, shown as "-" and
                  // the number, 35 px above the target like the effect.
                  MainCanvas.mainMenu
                     .addMessage(
                        new StringBuilder("-").append(this.damages[i]).toString(),
                        2,
                        spriteObject.x,
                        spriteObject.y - 35,
                        -1,
                        -2
                     );
               }
            }
         }
      } else if ((short)this.attackType == 18) {
         // Unlike types 17 and 19, type 18 zeroes frameCounter on every update, not only at the
         // first frame.
         this.frameCounter = 0;
         if (this.frameRow == 0 && this.frameCol == 0) {
            for (int i = 0; i < this.targets.size(); i++) {
               Sprite spriteObject2;
               if ((spriteObject2 = (Sprite)this.targets.get(i)) != null) {
                  Explosion effect;
                  Effects.add(effect = new Explosion(spriteObject2, this.damages[i], this.x));
               }
            }
         }
      } else if ((short)this.attackType == 19 && this.frameRow == 0 && this.frameCol == 0) {
         for (int i = 0; i < this.targets.size(); i++) {
            Sprite spriteObject3;
            if ((spriteObject3 = (Sprite)this.targets.get(i)) != null) {
               // The link runs from this sprite at its own x and y to the target and carries that
               // target's damage.
               BattleScreen.addLinkedEffect(19, this, spriteObject3, this.x, this.y, this.damages[i], 120);
            }
         }
      }
   }

   @Override
   public final void pursue() {
      Object cached;
      // Frames are cached under the action id as a string. Without an entry, mapLayer goes back to 0
      // and nothing is animated.
      if ((cached = BattleScreen.itemTable.lookup(String.valueOf((short)this.attackType))) != null) {
         byte[][] data = ((MapData2)cached).layerA;
         // Direction 1 uses layerB; every other value uses layerA.
         if (this.dir == 1) {
            data = ((MapData2)cached).layerB;
         }

         // Each call shows one frame. With rows of 3 frames, frameCol goes 0, 1, 2, and then the
         // overflow test moves to the next row at column 0.
         byte[] array = data[this.frameRow];
         this.animFrame = array[this.frameCol];
         this.frameCol++;
         if (this.frameCol > array.length - 1) {
            this.frameRow++;
            this.frameCol = 0;
            if (this.frameRow > data.length - 1) {
               // Action 9 holds on the first frame of its last row. Other actions rewind, release
               // mapLayer and mark the listener done.
               if ((short)this.attackType == 9) {
                  this.frameRow = data.length - 1;
                  // array is still the last row here, because it was fetched before frameRow
                  // advanced, so animFrame becomes that row's first frame.
                  this.animFrame = array[this.frameCol];
               } else {
                  this.frameRow = 0;
                  this.animFrame = 0;
                  this.mapLayer = 0;
                  if (this.listener != null) {
                     // Only the listener's finished flag is set; the listener reference itself is
                     // kept.
                     SkillEffect skillEffect;
                     (skillEffect = this.listener).finished = true;
                  }
               }
            }
         }
      } else {
         this.mapLayer = 0;
      }
   }

   @Override
   public final void startAttack(int value) {
      super.startAttack(value);
      // frameCounter restarts at 0 for each new attack, after the base setup.
      this.frameCounter = 0;
   }
}
