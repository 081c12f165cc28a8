package game.effects;

import app.game.BattleScreen;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Player2;
import game.net.handler.Sprite;

// directional effect sprite ticker
public final class DirectionalSprite extends Actor {
  /**
   * Both offset tables are indexed by direction2, so it must be 0 to 3.
   */
  private byte[] offsetsX = { -2, 2, -8, 8 };     // dir x offsets
  private byte[] offsetsY = { -10, -30, -10, -10 }; // dir y offsets
  private BaseSprite entity;
  private int timer = 0;
  private int frame;
  private byte step;
  private byte stepCount = 1;

  public DirectionalSprite(BaseSprite unit, Sprite tgt) {
    this.entity = unit;
    this.target = tgt;
  }

  public final void update() {  // spawn a directional sub-effect
    // angle per direction and step
    short[][] angles = { { 90, 315, 225, 270, 315, 225, 90, 315, 225, 315, 225 },
      { 270, 135, 45, 90, 135, 45, 270, 135, 45, 135, 45 },
      { 180, 45, 315, 180, 45, 315, 180, 45, 315, 45, 315 },
      { 0, 135, 225, 0, 135, 225, 0, 135, 225, 135, 225 } };
    BattleScreen screen = MainCanvas.mainMenu;
    int animTime = this.entity.animTime;
    // Each angle row holds 11 entries, so step must stay below 11. animTime is split evenly across
    // stepCount steps, and stepCount is 1 here, never 0.
    BattleScreen.addSpriteEffect(3, this.entity, this.target, this.entity.x + this.offsetsX[((Player2) this.entity).direction2], this.entity.y + this.offsetsY[((Player2) this.entity).direction2], this.entity.animTime / this.stepCount, (byte) 0, angles[((Player2) this.entity).direction2][this.step]);
    this.step++;
    if (this.step < this.stepCount) this.entity.stateIndex = 0;    // restart until all steps consumed
    int frameValue = this.frame;
    // finished is set on every call, so each instance spawns once whatever stepCount holds.
    this.finished = true;
  }
}
