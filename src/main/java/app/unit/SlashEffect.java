/*
 * A line-shaped strike drawn between two points, with a coloured outer band and a white core.
 * render widens the line by stacking parallel copies, shifted vertically for shallow lines and
 * horizontally for steep ones, while update changes the thickness each call. Mode 0, set by the
 * first two constructors, loses one step of thickness per update and finishes at zero. Mode 1, set
 * by the last constructor, cycles the thickness back to its starting value and finishes after 25
 * updates. The first two constructors also spawn effect 50 at the end point and call setTarget on
 * the struck sprite.
 */
package app.unit;

import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.Painter;

import game.effects.Effects;
import game.net.handler.Actor;
import game.net.handler.Sprite;

public final class SlashEffect extends Actor {
    private int angle;
    private int startX, startY, endX, endY, deltaX, deltaY;
    private int thickness;
    private Sprite owner;
    private int initialThickness;
    private int[] colors;
    private int colorIndex;
    private int lifetime;
    private int mode;

    public final void render(Painter c) {
        // Angles from 60 to 120 and from 240 to 300 count as steep and get x offsets; all others
        // get y offsets. Example: a horizontal slash of thickness 4 is drawn with y offsets from
        // -3 to +3 in colour.
        if ((this.angle <= 60 || this.angle >= 120) && (this.angle <= 240 || this.angle >= 300)) {
            c.setColor(this.colors[this.colorIndex]);
            for (int t = 0; t < this.thickness; t++) {
                c.drawLine(this.startX, this.startY + t, this.startX + this.deltaX, this.startY + this.deltaY + t);
                c.drawLine(this.startX, this.startY - t, this.startX + this.deltaX, this.startY + this.deltaY - t);
            }
            // The white core uses half the thickness, integer-divided, so thickness 1 draws no
            // core, and thickness 4 covers offsets -1 to +1.
            c.setColor(0xFFFFFFFF);

            for (int t = 0; t < this.thickness / 2; t++) {
                c.drawLine(this.startX, this.startY + t, this.startX + this.deltaX, this.startY + this.deltaY + t);
                c.drawLine(this.startX, this.startY - t, this.startX + this.deltaX, this.startY + this.deltaY - t);
            }

        } else {
            c.setColor(this.colors[this.colorIndex]);
            for (int t = 0; t < this.thickness; t++) {
                c.drawLine(this.startX + t, this.startY, this.startX + this.deltaX + t, this.startY + this.deltaY);
                c.drawLine(this.startX - t, this.startY, this.startX + this.deltaX - t, this.startY + this.deltaY);
            }

            c.setColor(0xFFFFFFFF);

            for (int t = 0; t < this.thickness / 2; t++) {
                c.drawLine(this.startX + t, this.startY, this.startX + this.deltaX + t, this.startY + this.deltaY);
                c.drawLine(this.startX - t, this.startY, this.startX + this.deltaX - t, this.startY + this.deltaY);
            }

        }

    }

    public final void update() {
        // Mode 0 starting at 4 runs 3, 2, 1, 0 and finishes on the fourth update.
        if (mode == 0) {
            this.thickness--;
            if (this.thickness <= 0)
                finished = true;
        }
        if (mode == 1) {
            // lifetime 25 reaches 0 on the 25th update. The thickness counts down and wraps to
            // initialThickness, so a start of 3 cycles 2, 1, 3, 2, 1.
            if (this.lifetime >= 0) {
                --this.lifetime;
            }

            if (this.lifetime <= 0)
                this.finished = true;

            this.thickness--;

            if (this.thickness <= 0) {
                this.thickness = this.initialThickness;
            }

        }
    }

    public SlashEffect(int x1, int y1, int x2, int y2, Sprite owner, Sprite t) {
        // Palette indexed by colorIndex; index 3 is opaque red.
        this.colors = new int[] { 0xFFFF75BA, 0xFF7FFF75, 0xFF75A6FF, 0xFFFF0000 };
        this.colorIndex = 0;

        startX = x1;
        startY = y1;
        endX = x2;
        endY = y2;
        deltaX = endX - startX;
        deltaY = endY - startY;
        this.angle = MathUtil.angleOf(deltaX, deltaY);
        this.thickness = 4;
        this.owner = owner;
        this.target = t;
        // Effect 50 marks the end point, and the struck sprite is pointed at the owner.
        Effects.spawnEffect(endX, endY, 50);
        this.target.setTarget(this.owner);
        mode = 0;
    }

    /**
     * A red vertical strike from 5 px above BattleScreen.cameraY down to s, with an impact and
     * a burst at s.
     */
    public SlashEffect(Sprite s, int i) {
        this.colors = new int[] { 0xFFFF75BA, 0xFF7FFF75, 0xFF75A6FF, 0xFFFF0000 };
        this.colorIndex = 0;

        this.startX = s.x;
        // The strike starts 5 px above BattleScreen.cameraY and falls straight down to the sprite.
        this.startY = BattleScreen.cameraY - 5;
        this.endX = s.x;
        this.endY = s.y;
        this.deltaX = this.endX - this.startX;
        this.deltaY = this.endY - this.startY;
        this.angle = MathUtil.angleOf(this.deltaX, this.deltaY);
        this.thickness = 10;

        Effects.spawnEffect(endX, endY, 50);

        s.setTarget(this.owner);
        mode = 0;
        colorIndex = 3;
        // A second effect, 55, plays at the sprite's own position.
        Effects.spawnEffect(s.x, s.y, 55);
    }

    public SlashEffect(int x1, int y1, int x2, int y2, int effectid, int gameScreenHeight, int thickness) {
        this.colors = new int[] { 0xFFFF75BA, 0xFF7FFF75, 0xFF75A6FF, 0xFFFF0000 };
        this.colorIndex = 0;

        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
        this.deltaX = this.endX - this.startX;
        this.deltaY = this.endY - this.startY;
        this.angle = MathUtil.angleOf(this.deltaX, this.deltaY);
        this.thickness = thickness;
        // Kept so that mode 1 can restore the thickness when it wraps.
        this.initialThickness = this.thickness;
        this.lifetime = 25;
        mode = 1;
        this.colorIndex = 1;

    }
}
