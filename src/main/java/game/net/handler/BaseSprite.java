package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.game.ImageCache;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.Painter;
import com.code.main.MainCanvas;
import javax.microedition.lcdui.Image;

/**
 * A character (object type 0): the local player (PlayerUnit), the other players the server sends,
 * and the rows of the character lists. It walks toward its waypoint and is drawn as a paper doll:
 * its body parts (ChapterInfo chunks, or the team's default parts) are drawn in the order slotIds
 * gives for its pose (spriteType), each part's clip taken from the part's image.
 */
public class BaseSprite extends Player2 {
    /** Class types (unitType), which pick the attack sound and the melee stages. */
    public static final byte TYPE_C = 0, TYPE_D = 1, TYPE_E = 2, TYPE_F = 3, TYPE_G = 4;
    /** The teams of the character-select previews. */
    public static int leftIndex = 0, rightIndex = 1;
    /** The first state index of each team's preview. */
    public static byte[][] frameTable = {{0}, {0}};
    /** The default body parts of each team, and the part drawn when a part's image is missing. */
    public static ObjectList[] defaultSlots = {new ObjectList(), new ObjectList()};
    public static ChapterInfo[][] fallbackEntries = new ChapterInfo[2][];
    /** The drawing order of the part slots in each of the 52 poses; markerSlot is the weapon's. */
    public static byte[][] slotIds = new byte[52][];
    public static byte markerSlot = 3;
    /** The player's skill levels, one per buildingList entry (0 = not owned), and the owned count. */
    public static byte[] activeFlags = new byte[0];
    public static int activeCount;
    public static short timeLeft, delay, speedMul, rangeBonus, powerBonus, defenseBonus;
    public static EmptyHolder[][][] tileGrid;
    /** The item list shown when the server sends none. */
    public static ObjectList defaultItems = new ObjectList();
    private static ObjectMap effectCache = new ObjectMap();
    /** The place of a part that has no entry for a pose: where the figure puts it. */
    private static final Slot NO_OFFSET = new Slot();

    public short[] path;
    public int pathStep;
    public short waypointX, waypointY;
    public short tileCenter;
    /** Tenths of a percent. */
    public int progress;
    /** 0 idle, 1 walking, 3 dead. */
    public byte actionState;
    public boolean enabled = true;
    public byte unitType;
    public int animState, actionPhase, actionIndex, frameCounter, animTime;
    public SkillEffect effect;
    public boolean effectDone, removed, attackable, retreating;
    public short prevX, prevY;
    public Sprite attacker;
    public short skinId;
    /** The body parts (ChapterInfo) this character wears; empty means the team's defaults. */
    public ObjectList activeEffects = new ObjectList();
    /** The pose: 0-3 standing by direction2, 4-11 walking (two frames per direction). */
    public byte spriteType;
    public int actionId = -1;
    /** x,y pairs per pose. */
    public byte[] frameOffsets = new byte[104];
    public short status;
    public byte styleId;
    public short chapterId;
    public String infoText = "";
    public int statValue;
    public int layout;
    public ItemEntry[] inventory;
    public byte[] equipSlots = new byte[12];
    public byte spriteFlag;
    public short spriteId, ownerId, mode;
    public int sortKey;
    public long timestamp;
    public int expValue;
    public short effectId;
    public byte targetType;
    public String label = "";
    public short attackTarget = -1;
    public short extraId = -1;
    public byte[] extraData;
    public byte[] slotValues = new byte[16];
    public byte[] stateValues = new byte[16];

    static {
        byte[] order = {2, 1, 0, 3};
        for (int i = 0; i < slotIds.length; ++i) {
            slotIds[i] = order;
        }
    }

    /** Every character stands as tall as the figure, as PlayerUnit: its chat bubble and tap box go up to its head. */
    public BaseSprite() {
        this.height = 60;
    }

    /**
     * Builds each team's default parts from the bundled chunks (team 0: 4, 9, 11; team 1: 0, 8,
     * 10), the same chunks ChapterInfo falls back to, and drops the cached weapon effects.
     */
    public static void loadDefaultParts() {
        effectCache.clear();
        for (int t = 0; t < 2; ++t) {
            fallbackEntries[t] = new ChapterInfo[]{ChapterInfo.findEntryOrNull(t == 0 ? 4 : 0),
                    ChapterInfo.findEntryOrNull(t == 0 ? 9 : 8), ChapterInfo.findEntryOrNull(t == 0 ? 11 : 10)};
            defaultSlots[t] = new ObjectList();
            for (int i = 0; i < fallbackEntries[t].length; ++i) {
                defaultSlots[t].add(fallbackEntries[t][i]);
            }
        }
    }

    /** The weapon effect drawn with a character of that action id, or null for none. */
    public static SkillEffect findEffect(int id) {
        if (id < 0) {
            return null;
        }
        SkillEffect e = (SkillEffect) effectCache.lookup(String.valueOf(id));
        if (e == null) {
            effectCache.put(String.valueOf(id), e = new SkillEffect(id));
        }
        return e;
    }

    public static short lookupSkin(short skinId) {
        return skinId;
    }

    /** Draws the clip of a part (slot index into its extras) from the part image count. */
    public static void drawEntry(Painter g, ChapterInfo entry, short count, byte slot, int x, int y, short transform, int anchor, boolean clip) {
        CacheEntry res = ImageCache.getEntry((short) (count + ChunkManager.partImageBase));
        if (res != null && entry.extras != null && slot >= 0 && slot < entry.extras.length) {
            drawFrame(g, entry, res.image, entry.extras[slot], x, y, transform, anchor, clip);
        }
    }

    /** Draws region of image; with clip, a region overhanging the image is cut to it. */
    public static void drawFrame(Painter g, ChapterInfo entry, Image image, ClipRect region, int x, int y, int transform, int anchor, boolean clip) {
        if (image == null || region == null) {
            return;
        }
        int w = region.width;
        int h = region.height;
        if (clip) {
            w = Math.min(w, image.getWidth() - region.x);
            h = Math.min(h, image.getHeight() - region.y);
        }
        if (w > 0 && h > 0) {
            g.drawRegion(image, region.x, region.y, w, h, transform, x, y, anchor);
        }
    }

    public void update() {
        super.update();
        int dx = this.waypointX - super.x;
        int dy = this.waypointY - super.y;
        if (this.actionState == 1 && (dx != 0 || dy != 0)) {
            int step = this.speed > 0 ? this.speed : 4;
            super.x = (short) (Math.abs(dx) <= step ? this.waypointX : super.x + (dx > 0 ? step : -step));
            super.y = (short) (Math.abs(dy) <= step ? this.waypointY : super.y + (dy > 0 ? step : -step));
            this.direction2 = (short) (Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 1 : 0));
            ++this.animTime;
        } else if (this.actionState == 1 && (this.path == null || this.pathStep >= this.path.length)) {
            // the last waypoint is reached
            this.path = null;
            this.actionState = 0;
        }
        if (this.animState != 0 && ++this.frameCounter % 3 == 0 && ++this.actionPhase > 2) {
            this.animState = 0;
            this.actionPhase = 0;
        }
        this.spriteType = (byte) (this.actionState == 1 ? 4 + this.direction2 * 2 + (this.animTime >> 2) % 2 : this.direction2);
    }

    /** A position from the server: walk there. */
    public void setTargetPos(short x, short y) {
        this.setWaypoint(x, y);
        if (this.actionState != 3) {
            this.actionState = 1;
        }
    }

    public final void setWaypoint(short x, short y) {
        this.waypointX = x;
        this.waypointY = y;
    }

    public final void die() {
        this.actionState = 3;
        this.path = null;
        this.dead = true;
    }

    public void onKilledBy(Sprite source) {
        this.attacker = source;
        this.die();
    }

    /** Plays the action (attack) animation of the given type; 0 ends it. */
    public final void setState(int type) {
        this.animState = type;
        this.actionPhase = 0;
        this.frameCounter = 0;
    }

    /** A class change (the server's kind byte). */
    public void setKind(byte kind) {
        this.unitType = kind;
    }

    /**
     * Another character's skill hits: it plays its attack, effect effectId plays on each target
     * found and the damage rises above it. parts are the skill's parts (not drawn here).
     */
    public final void applyHits(ObjectList targets, short[] parts, int effectId, int[] damages) {
        this.setState(1);
        for (int i = 0; i < targets.size(); ++i) {
            Sprite t = (Sprite) targets.get(i);
            if (t != null) {
                Effects.play(effectId, t.x, t.y);
                if (i < damages.length) {
                    MainCanvas.mainMenu.addMessage("- " + damages[i], 0, t.x, t.y - 40, 1, -2);
                }
            }
        }
    }

    public final boolean isAnimating() {
        return this.animState != 0;
    }

    /** The cast in progress has reached its end. */
    public final void onEffectDone() {
        this.effectDone = true;
        this.effect = null;
    }

    public final void setActive(boolean on) {
        this.enabled = on;
    }

    public final boolean isInactive() {
        return !this.enabled;
    }

    public int getStatus() {
        return this.status;
    }

    /** One walk-animation step, for a character moved from outside. */
    public void refresh() {
        ++this.animTime;
    }

    public final int getTeam() {
        return this.layout;
    }

    /** The picture the server sent with the player; others have none. */
    public final Image getPortrait() {
        return this == BattleScreen.player ? BattleScreen.icon : null;
    }

    /** The body parts (chunk ids): part 0, 1, 2 with the team's fallbacks, and more without. */
    public void loadShorts(short[] parts) {
        ObjectList list = new ObjectList();
        for (int i = 0; parts != null && i < parts.length; ++i) {
            list.add(i == 0 ? ChapterInfo.findEntry(parts[i], this.layout) : i == 1 ? ChapterInfo.findEntryAlt(parts[i], this.layout)
                    : i == 2 ? ChapterInfo.findEntryThird(parts[i], this.layout) : ChapterInfo.findEntryOrNull(parts[i]));
        }
        this.activeEffects = list;
    }

    /** The level, which the lists send as the row's third field (iconId, as the info screen draws it). */
    public int getLevel() {
        return iconId;
    }

    /** The name shown in chat lines and lists. */
    public String getName() {
        return name;
    }

    /** The equipment the server sent for this character. */
    public void setVillagers(ItemEntry[] items) {
        this.inventory = items;
    }

    public final void addVillager(ItemEntry item) {
        ItemEntry[] old = this.inventory == null ? new ItemEntry[0] : this.inventory;
        ItemEntry[] items = new ItemEntry[old.length + 1];
        System.arraycopy(old, 0, items, 0, old.length);
        items[old.length] = item;
        this.inventory = items;
    }

    /** Replaces the item with the same id, or adds it. */
    public final void updateVillager(ItemEntry item) {
        for (int i = 0; this.inventory != null && i < this.inventory.length; ++i) {
            if (this.inventory[i] != null && this.inventory[i].objectId == item.objectId) {
                this.inventory[i] = item;
                return;
            }
        }
        this.addVillager(item);
    }

    /** Moves the item in inventory slot from to slot to (the two swap). */
    public final void setSlot(int from, int to) {
        if (this.inventory != null && from >= 0 && to >= 0 && from < this.inventory.length && to < this.inventory.length) {
            ItemEntry item = this.inventory[from];
            this.inventory[from] = this.inventory[to];
            this.inventory[to] = item;
        }
    }

    public void render(Painter g) {
        this.drawObjectsAt(g, this.getSortKey());
        this.drawAt(g, super.x, super.y, 0);
        this.drawObjects(g, this.getSortKey());
        super.render(g);
    }

    public final void drawAt(Painter g, int x, int y) {
        this.drawAt(g, x, y, 0);
    }

    /**
     * Draws the paper doll with its feet at (x, y): the weapon effect behind the body unless
     * facing up, then the parts in slotIds order (the weapon at markerSlot when facing up).
     * anchor 0 means bottom centre.
     */
    public final void drawAt(Painter g, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = Painter.FLAG_32 | Painter.FLAG_1;
        }
        int team = this.getTeam() == 1 ? 1 : 0;
        ObjectList parts = this.activeEffects.size() > 0 ? this.activeEffects : defaultSlots[team];
        int topY = y - this.drawOffsetY - this.bobOffset + this.hitFlag;
        int state = this.spriteType;
        short dir = this.direction2;
        SkillEffect effect = findEffect(this.actionId);
        int offsetX = this.frameOffsets[state << 1];
        int offsetY = this.frameOffsets[(state << 1) + 1];
        int mode = dir == 2 ? 2 : 0;
        int tint = dir == 2 ? lookupSkin(this.skinId) : this.skinId;
        if (dir != 1 && effect != null) {
            effect.drawMirroredRegion(g, x + offsetX, topY - offsetY, mode, tint);
        }
        byte[] slots = slotIds[state];
        for (int s = 0; s < slots.length; ++s) {
            if (effect != null && slots[s] == markerSlot && dir == 1) {
                effect.drawRegion(g, x + offsetX, topY - offsetY, mode, tint);
            }
            ChapterInfo entry = (ChapterInfo) parts.get(slots[s]);
            if (entry == null) {
                continue;
            }
            CacheEntry res = ImageCache.getEntry((short) (entry.count + ChunkManager.partImageBase));
            if ((res == null || res.data == null) && fallbackEntries[team] != null && slots[s] < fallbackEntries[team].length
                    && fallbackEntries[team][slots[s]] != null) {
                entry = fallbackEntries[team][slots[s]];
            }
            Slot place = placeOf(entry, state);
            int dx = place.offsetX;
            int dy = place.offsetY;
            Cell cell = entry.getCells()[state];
            short transform = cell.frame;
            if (slots[s] == markerSlot && (this.isEnabled() && BattleScreen.mode == 4 || this.status == 4)) {
                transform = (short) (dir == 3 || dir == 0 ? 0 : 2);
            }
            drawEntry(g, entry, entry.count, (byte) entry.slots[state], x + cell.offsetX + dx, topY + cell.offsetY + dy, transform, anchor, false);
        }
    }

    /** The part's own offset in that pose: its entry for the pose, or no offset. */
    private static Slot placeOf(ChapterInfo entry, int state) {
        for (int e = 0; entry.entries != null && e < entry.entries.length; ++e) {
            if (entry.entries[e].state == state) {
                return entry.entries[e];
            }
        }
        return NO_OFFSET;
    }

    /** The head part alone, as the character lists show it: where it stands on a figure whose feet are at y. */
    public final void drawIcon(Painter g, int x, int y, int anchor) {
        int team = this.getTeam() == 1 ? 1 : 0;
        ObjectList parts = this.activeEffects.size() > 0 ? this.activeEffects : defaultSlots[team];
        ChapterInfo head = (ChapterInfo) parts.get(0);
        if (head != null) {
            // anchor names the horizontal place alone (1 centre); the part stands on y, raised by its offset in pose 0
            Slot place = placeOf(head, 0);
            Cell cell = head.getCells()[0];
            drawEntry(g, head, head.count, (byte) head.slots[0], x + cell.offsetX + place.offsetX, y + cell.offsetY + place.offsetY,
                    (short) 0, anchor | Painter.FLAG_32, true);
        }
    }
}
