package app.unit;

import app.map.Painter;

import game.net.handler.Sprite;

/**
 * Missile and SpriteEffect set finished once their path is used up. Spark never sets it.
 */
public abstract class Effect {
    public boolean finished;

    public abstract void launch(int unkType, int oldPathX, int oldPathY, int hit, byte unkType0, Sprite sprite,
            Sprite owner);

    public abstract void onImpact(int oldPathX, int oldPathY, int hit, int unk, Sprite sprite, Sprite owner,
            int effectId);

    public abstract void update();

    public abstract void draw(Painter g);

    public abstract void setDelay(int unk4);
}
