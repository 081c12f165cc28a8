/*
 * Drops a sprite from 250 pixels above a ground line after a countdown, speeding up by one each
 * tick. On landing it shakes the battle screen, spawns impact effects and a HUD effect, then marks
 * itself finished.
 */
package game.effects;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

public final class FallingBomb extends Actor {
  private int fallSpeed;
  private int delay;
  private int groundY;
  private int spriteId;

  public FallingBomb(int x, int groundY, int delay) {
    this.posX = x;
    this.groundY = groundY;
    this.posY = groundY - 250;
    this.spriteId = 129;
    this.delay = delay;
    this.fallSpeed = 10;
  }

  public final void render(Painter painter) {
    if (this.delay > 0) return;
    Image image = Effects.getImage(this.spriteId);
    if (image == null) return;

    painter.drawRegion(image, 0, this.frame * Effects.getFrameHeight(this.spriteId),
        Effects.getFrameWidth(this.spriteId), Effects.getFrameHeight(this.spriteId), 0, this.posX,
        this.posY, Painter.FLAG_2 | Painter.FLAG_1);
  }

  public final void update() {
    // A delay of d keeps the bomb still for d + 1 ticks, because it falls only once delay is below
    // zero; render already shows it once delay reaches 0.
    if (this.delay >= 0) {
      this.delay--;
    } else {
      if (++this.frame > 2) this.frame = 0;
      this.posY += this.fallSpeed;
      this.fallSpeed++;

      // The check adds the next tick's speed, so the bomb lands one step early: from speed 10 it
      // has dropped 231 after 14 falling ticks, and 231 + 24 reaches 250.
      if (this.posY + this.fallSpeed >= this.groundY) {
        this.posY = this.groundY;
        BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
        Effects.spawnEffect(this.posX, this.posY, 32);
        MainCanvas.mainMenu.addHudEffect(4, this.posX, this.posY);
        Effects.spawnEffect(this.posX, this.posY, 32);
        this.finished = true;
      }
    }
  }
}
