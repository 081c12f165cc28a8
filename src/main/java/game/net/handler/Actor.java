package game.net.handler;

import com.code.main.MainCanvas;

/**
 * A visual effect kept in the Effects list: update() advances it one frame, render(Painter) draws
 * it, and finished tells the list to drop it. target is the sprite it hits (it hides the
 * Sprite.tooltip) and owner the sprite that made it.
 */
public abstract class Actor extends Sprite {
    public Sprite owner;
    public Sprite target;
    public boolean finished;
    /** Set on the map effects the server places (PacketHandler); it hides Sprite.active, the unit list's own flag. */
    public boolean active;
    /** The value shown when the effect hits. */
    public int damage;
    /** Set when the hit carries no damage. */
    public boolean noDamage;
    /** One damage per target, for effects that hit several targets. */
    public int[] values;
    public int posX;
    public int posY;
    public int layer;

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public void setOwner(Sprite owner) {
        this.owner = owner;
    }

    public void setTarget(Sprite target) {
        this.target = target;
    }

    /** Shows "- value" rising from (x, y), drifting toward direction (-1 or 1); nothing for 0 or less. */
    public final void showDamage(int value, int type, int x, int y, int direction) {
        if (value > 0) {
            MainCanvas.mainMenu.addMessageWithVelocity("- " + value, type, x, y, 1, -2, direction);
        }
    }
}
