/*
 * Abstract base for moving battle effects: launch sets one up, update advances it once per call,
 * draw renders it, and the public finished flag marks it as done.
 */
package app.unit;

import app.map.Painter;

import game.net.handler.Sprite;

public abstract class Effect {
    public boolean finished;

    public abstract void launch(int type, int startX, int startY, int damage, byte kind, Sprite source,
            Sprite target);

    public abstract void onImpact(int type, int startX, int startY, int damage, Sprite source, Sprite target,
            int effectId);

    public abstract void update();

    public abstract void draw(Painter g);

    public abstract void setDelay(int delay);
}
