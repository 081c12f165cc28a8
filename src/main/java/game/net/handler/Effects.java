package game.net.handler;

import app.map.ObjectList;
import app.map.Painter;

/**
 * The live effects of the battle screen. Effects added with addDelayed wait in effectPool and
 * join the list at the next updateAll, so they start moving a frame later.
 */
public final class Effects {
    public static ObjectList effects = new ObjectList();
    public static ObjectList effectPool = new ObjectList();

    public static void add(Actor effect) {
        effects.add(effect);
    }

    public static void addDelayed(Actor effect) {
        effectPool.add(effect);
    }

    /** Plays skill animation id once at (x, y). */
    public static void play(int id, int x, int y) {
        add(new SkillEffect(id, x, y, 0L));
    }

    /** Plays skill animation id at (x, y) after delay frames. */
    public static void play(int id, int x, int y, int delay) {
        add(new SkillEffect(id, x, y, 0, delay));
    }

    /** Plays skill animation id once at (x, y) and marks the owner's effect done when it ends. */
    public static void playAt(int id, int x, int y, BaseSprite owner) {
        SkillEffect effect = new SkillEffect(id, x, y, 0L);
        effect.owner = owner;
        add(effect);
    }

    /** Updates every effect once and drops the finished ones. */
    public static void updateAll() {
        for (int i = 0; i < effectPool.size(); i++) {
            effects.add(effectPool.get(i));
        }
        effectPool.clear();
        // Counts up, so effects added during the loop are updated in the same frame.
        for (int i = 0; i < effects.size(); i++) {
            Actor effect = (Actor) effects.get(i);
            if (effect != null) {
                try {
                    effect.update();
                } catch (Exception e) {
                    // An effect whose sprites went away ends instead of failing every frame.
                    effect.finished = true;
                }
                if (effect.finished) {
                    effects.removeAt(i--);
                }
            }
        }
    }

    public static void paintAll(Painter g) {
        for (int i = 0; i < effects.size(); i++) {
            Actor effect = (Actor) effects.get(i);
            try {
                if (effect != null) {
                    effect.render(g);
                }
            } catch (Exception e) {
            }
        }
    }
}
