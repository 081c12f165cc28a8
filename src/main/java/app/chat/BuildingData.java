package app.chat;

import app.map.ObjectList;

/**
 * A skill ("building") of a class, as the skill-data packet reads it: id (also its icon, at
 * skillIconBase), sizes and values, the parts, and per level the data, the coordinates (not for
 * TYPE_BASIC), the stats (TYPE_ADVANCED only), the tile layers and the extras (the cooldown).
 * KIND_TARGET skills are aimed at a target.
 */
public final class BuildingData {
    public static final byte TYPE_BASIC = 0, TYPE_ADVANCED = 1, KIND_TARGET = 2;

    public short id, width, height, cost, value;
    public short[] parts;
    public String name = "";
    public byte type;
    public short sortOrder, radius;
    public String desc = "";
    public byte[] data;
    public short[] xs, ys;
    public int[] levels;
    public ObjectList layers = new ObjectList();
    public int[] extras;
    /** 1 while the skill is shown on the skill board. */
    public byte status;

    /** The cooldown (ms) at a level counted from 0. */
    public int getCost(int level) {
        return this.extras == null || level < 0 || level >= this.extras.length ? 0 : this.extras[level];
    }

    /** The stat at a level counted from 0; 0 where the skill has none. */
    public int statForLevel(int level) {
        return this.levels == null || level < 0 || level >= this.levels.length ? 0 : this.levels[level];
    }
}
