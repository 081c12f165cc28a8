/*
 * A short-lived particle that moves outward from a base point along an angle, going faster each
 * update. It removes itself from BattleScreen.effects once it leaves a margin around the view or
 * its 10 updates of life run out. The base point is the target's position minus a relative offset,
 * or the given current point when no target is passed. In mode 0, update also turns the heading
 * and spawns effect 21 at each position; any other mode accelerates harder and toggles blinkCount.
 * draw is empty, so what appears on screen is the spawned effects.
 */
package app.unit;

import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.Painter;

import com.code.main.MainCanvas;

import game.net.handler.Sprite;

public final class Spark extends Effect {
    private int blinkCount;
    private int life;
    private int mode;
    private int speed;
    private int angle;
    private int spinAngle;
    private int baseX, baseY;
    private int[] frameOrderArr = { 0, 2, 1, 3, 7, 4 };
    private int screenX, screenY;
    private int acceleration;

    public final void draw(Painter g) {
    }

    public final void setDelay(int delay) {
    }

    public final void launch(int type, int startX, int startY, int damage, byte kind, Sprite source, Sprite target) {
    }

    public Spark(int angle_, int speed_, Sprite target, int type, int relX, int relY, int curX, int curY) {
        angle = angle_;
        speed = speed_;

        if (target != null) {
            baseX = (target.x - relX);
            baseY = (target.y - relY);
        } else {
            baseX = (curX);
            baseY = (curY);
        }
        mode = type;

        spinAngle = angle_;
        life = 10;
    }

    public final void update() {
        // The position is recomputed from the base each call, offset by cos and sin of angle times
        // speed over 1024; since speed grows, the spark moves further out.
        screenX = baseX + (MathUtil.cos(angle) * speed / 1024);
        screenY = baseY + (MathUtil.sin(angle) * speed / 1024);

        if (mode == 0) {
            // spinAngle gains 30 per update, and angle follows in steps of 10 while the two
            // differ, both wrapping past 360.
            spinAngle += 30;

            if (spinAngle > 360)
                spinAngle -= 360;
            if (this.angle != this.spinAngle) {
                this.angle += 10;
                if (angle > 360)
                    this.angle -= 360;
            }

            // In mode 0, acceleration climbs 0, 2 and so on up to 16.
            if (acceleration < 15)
                acceleration += 2;
            game.effects.Effects.spawnEffect(screenX, screenY, 21);
        } else {
            // Other modes climb 0, 8, 16, 24, and blinkCount flips between 0 and 1 on every fourth
            // frame.
            if (acceleration < 24)
                acceleration += 8;
            if (MainCanvas.frameCounter % 4 == 0) {
                if (blinkCount <= 0)
                    blinkCount++;
                else
                    blinkCount = 0;
            }
        }

        --life;

        speed += acceleration;

        // The margin is half a screen on each side. Example: a screenWidth of 240 keeps x between
        // cameraX - 120 and cameraX + 360.
        if (screenX < BattleScreen.cameraX - MainCanvas.screenWidth / 2
                || screenX > BattleScreen.cameraX + MainCanvas.screenWidth + MainCanvas.screenWidth / 2
                || screenY < BattleScreen.cameraY - MainCanvas.screenHeight / 2
                || screenY > BattleScreen.cameraY + MainCanvas.screenHeight + MainCanvas.screenHeight / 2
                || life <= 0) {
            if (BattleScreen.effects.contains(this))
                BattleScreen.effects.remove(this);
            if (BattleScreen.effects.contains(this))
                BattleScreen.effects.remove(this);
        }
    }

    public final void onImpact(int type, int startX, int startY, int damage, Sprite source, Sprite target, int effectId) {
    }

}
