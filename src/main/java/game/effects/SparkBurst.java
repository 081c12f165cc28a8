/*
 * Plays effect 394 in four waves over twenty ticks around a list of sprites. It plays once at each
 * sprite on creation, and again at each sprite with random jitter on tick 5. On ticks 10, 15 and
 * 20 it plays random counts scattered ever wider around the first sprite's position. After the
 * last wave it finishes.
 */
package game.effects;

import app.chat.ChunkManager;
import app.map.ObjectList;
import game.net.handler.Actor;
import game.net.handler.Effects;
import game.net.handler.Sprite;

/**
 * The single-type import makes Effects mean the handler class in this file, not
 * game.effects.Effects from this package.
 */
public final class SparkBurst extends Actor {
  private ObjectList points = new ObjectList();
  private int ticks;

  public SparkBurst(ObjectList objectList) {
    this.points = objectList;

    for (int i = 0; i < this.points.size(); i++) {
      Sprite sprite = (Sprite) this.points.get(i);
      if (sprite != null) {
        // The fourth argument grows with list position: i times a value from randomBelow(5).
        Effects.play(394, sprite.x, sprite.y,
            i * ChunkManager.randomBelow(5));
      }
    }

    // The later waves center on the first sprite's point; a null first entry leaves the position
    // at its default.
    Sprite sprite = (Sprite) this.points.get(0);
    if (sprite != null) {
      this.posX = sprite.x;
      this.posY = sprite.y;
    }
  }

  public final void update() {
    this.ticks++;

    if (this.ticks == 5) {
      for (int i = 0; i < this.points.size(); i++) {
        Sprite sprite = (Sprite) this.points.get(i);
        if (sprite != null) {
          Effects.play(394,
              sprite.x + ChunkManager.randomSignedRange(10, 30),
              sprite.y + ChunkManager.randomSignedRange(10, 30),
              i * ChunkManager.randomBelow(5));
        }
      }
    }

    if (this.ticks == 10) {
      int count = ChunkManager.randomRange(4, 7);

      for (int i = 0; i < count; i++) {
        Effects.play(394,
            this.posX + ChunkManager.randomSignedRange(30, 50),
            this.posY + ChunkManager.randomSignedRange(20, 40),
            i * ChunkManager.randomBelow(5));
      }
    }

    if (this.ticks == 15) {
      int count = ChunkManager.randomRange(5, 10);

      for (int i = 0; i < count; i++) {
        Effects.play(394,
            this.posX + ChunkManager.randomSigned(50),
            this.posY + ChunkManager.randomSigned(100),
            i * ChunkManager.randomBelow(5));
      }
    }

    if (this.ticks >= 20) {
      int count = ChunkManager.randomRange(7, 12);

      for (int i = 0; i < count; i++) {
        Effects.play(394,
            this.posX + ChunkManager.randomSigned(100),
            this.posY + ChunkManager.randomSigned(150),
            i * ChunkManager.randomBelow(5));
      }

      this.finished = true;
    }
  }
}
