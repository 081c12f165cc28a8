package game.net.handler;

import app.map.ObjectList;

/**
 * One frame of an effect or a monster: the Vector3 points of subtype 0 (parts) and the others
 * (altParts), as EffectLoader.parse and MonsterFrame read them.
 */
public final class EffectFrame {
    public ObjectList parts;
    public ObjectList altParts;

    public EffectFrame(ObjectList parts, ObjectList altParts) {
        this.parts = parts;
        this.altParts = altParts;
    }
}
