package app.game;

/**
 * A gate of the map (BattleScreen.bulletSlots): its position, the map side it lies on, where and
 * how its name is written (left, top, mode = text alignment), and the way it leads (dir, step).
 */
public final class BattleTarget {
   public short x, y;
   public int side, left, top, mode, dir, step;
   public String label;
}
