/*
 * Keeps one quick-bar slot, which holds a skill (type 1, set by select), an item (type 2, set by
 * setItem) or nothing (type -1). select and setItem fix the slot's cooldown. startCooldown turns
 * that cooldown into readyTime, which isReady, isUsable and the countdown text in draw all compare
 * against GameUtils.now(). draw shows the cached icon or an animated placeholder, the stack count
 * for items, a delay overlay for skills and the time left, with positions that depend on
 * MainCanvas.hasPointer. The overlay comes from the static icon that loadIcon fills once.
 */
package game.net.handler;

import app.chat.BuildingData;
import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.ImageCache;
import app.game.LoadingScene;
import app.map.GameUtils;
import app.map.Painter;
import com.code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class QuickSlot {

    public byte type = -1; //1 skill, 2 item
    public byte skillId = -1;
    public short itemId;
    private static Image icon = null;    //icon for cool down

    public boolean isSkill = false;
    public short slotItemId;
    /**
     * Added to the current time in startCooldown. cooldownText divides the remaining time by 1000
     * to show whole units.
     */
    public int cooldown;
    /**
     * Refreshed only while draw walks the item list, so isUsable sees the count from the most
     * recent draw.
     */
    private int count;
    public short slotIndex;
    /**
     * Slot stays busy until GameUtils.now() reaches this value. It starts at 0, so a new slot is
     * ready at once.
     */
    private long readyTime;
    /**
     * Second deadline, read only by isReady. Skill slots must pass both readyTime and recoverTime.
     */
    public long recoverTime;
    public byte level;
    /**
     * Slot positions 0 and 4 get their own timer-text offsets in pointer mode.
     */
    private byte slotPos;

    /**
     * Loads the shared image only while it is null, so repeated calls load it once for all slots.
     */
    public static void loadIcon() {
        if (icon == null)
            icon = MainCanvas.loadImage("/interface/delayskill.png");
    }

    public QuickSlot(int index) {
        type = -1;
        slotPos = (byte) index;
    }

    /**
     * A skill counts as available when its activeFlags entry is above 0. That entry minus one is
     * the level passed to getCost.
     */
    public final void select(int id, boolean isTreasure) {

        if (BaseSprite.activeFlags[id] > 0) {
            type = 1;
            skillId = (byte) id;
            isSkill = isTreasure;

            // When no building entry exists for the id, slotItemId and cooldown keep their earlier
            // values before the clamps below.
            BuildingData bd = (BuildingData) BattleScreen.buildingList.get(skillId);
            if (bd != null && BaseSprite.activeFlags != null) {
                slotItemId = bd.id;
                cooldown = bd.getCost(BaseSprite.activeFlags[skillId] - 1);
            }
            // The cost is used as the cooldown with a floor of 1000; for example, a cost of 600
            // becomes 1000.
            if (cooldown < 1000) {
                cooldown = 1000;
            }
            // Skill 0 always gets 100, which overrides the floor.
            if (skillId == 0) {
                cooldown = 100;
            }

        } else {
            MainCanvas.showOk(Strings.skillUnavailable);
        }

    }

    /**
     * Scans every item without stopping, so the last matching entry sets slotIndex, itemId and
     * level. With no match those fields keep their old values.
     */
    public final void setItem(short id) {
        type = 2;
        slotItemId = id;
        for (int i = 0; i < PlayerUnit.items.size(); i++) {
            Choice slot = (Choice) PlayerUnit.items.get(i);
            if (slot != null && slot.itemIndex == slotItemId) {
                slotIndex = (short) i;
                itemId = slot.itemIndex;
                level = slot.flags;
            }
        }
        // Items share a fixed cooldown of 2000.
        cooldown = 2000;
    }

    public final void draw(Painter g, int x, int y, int delay) {
        //paint item
        try {
            if (type == -1) {
                return;
            }
            if (type == 1) {
                // Skill icons are cached under slotItemId plus ChunkManager.skillIconBase.
                CacheEntry e = ImageCache.getEntry((short) (slotItemId + ChunkManager.skillIconBase));
                if (e != null && e.image != null) {
                    if (MainCanvas.hasPointer) {
                        g.drawImage(e.image, x, y, 0);
                    } else {
                        g.drawImage(e.image, x, y, 3);
                    }
                } else {
                    if (MainCanvas.hasPointer) {
                        // While the icon is not cached, a placeholder cycles through 12 rows of
                        // overlayImage, each textHeight tall, stepping one row per frame.
                        g.drawRegion(BattleScreen.overlayImage, 0, (MainCanvas.frameCounter % 12) * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x + 3, y +4, 0);
                    } else {
                        g.drawRegion(BattleScreen.overlayImage, 0, (MainCanvas.frameCounter % 12) * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x, y + 1, 3);
                    }
                }
            } else if (type == 2) {
                // Draws every entry whose itemIndex matches, taking its count and its icon from
                // itemIconBase.
                for (int i = 0; i < PlayerUnit.items.size(); i++) {

                    Choice se = (Choice) PlayerUnit.items.get(i);
                    if (se != null && se.itemIndex == slotItemId) {

                        CacheEntry e = ImageCache.getEntry((short) (se.itemIndex + ChunkManager.itemIconBase));
                        // count is reset before each match, so it holds the stack size of the last
                        // matching entry.
                        count = 0;
                        if (se != null) {
                            count = se.count;
                        }
                        if (MainCanvas.hasPointer) {

                            FontRenderer.countFont.drawText(g, String.valueOf(count), x + 10, y + 20 - 1, 2, false);
                            if (e != null && e.image != null) {
                                g.drawImage(e.image, x + 5, y + 3, 0);
                            } else {
                                g.drawRegion(BattleScreen.overlayImage, 0, (MainCanvas.frameCounter % 12) * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x, y, 0);
                            }

                        } else {
                            if (e != null && e.image != null) {
                                // Entries flagged useSprite show the animated placeholder instead
                                // of their image, offset by -12 and -10 like the icon.
                                if (!e.useSprite) {
                                    g.drawImage(e.image, x + 5 - 12, y + 3 - 10, 0);
                                } else {
                                    g.drawRegion(BattleScreen.overlayImage, 0, (MainCanvas.frameCounter % 12) * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x-12, y-10, 0);

                                }
                            }

                        }
                    }
                }
            }

            // The 28×28 delay overlay covers skill slots whenever the player is not inactive.
            if (!BattleScreen.player.isInactive() && this.type == 1) {
                if (MainCanvas.hasPointer) {
                    g.drawRegion(icon, 0, 0, 28, 28, 0, x, y, 0);
                } else {
                    g.drawRegion(icon, 0, 0, 28, 28, 0, x, y, 3);
                }

            }

            // Once readyTime has passed, no timer text is drawn.
            if (readyTime - GameUtils.now() <= 0) {
                return;
            }

            if (!MainCanvas.hasPointer) {
                FontRenderer.timerFont.drawText(g, this.cooldownText(), x, y, 2,
                        false);
            } else {
                // Pointer-mode offsets: for example, slot 0 with sound on puts the text at x-10
                // and y-12+delay.
                int ofx = 0;
                int ofy = 0;
                if (slotPos == 0) {
                    ofx = 3;
                    ofy = -11;
                }
                if (slotPos == 4) {
                    ofx = 2;
                    ofy = -3;
                }
                // The vibrate branch leaves the offset at 0. Only sound being enabled lifts the
                // text by one pixel.
                int ofsound = 0;
                if (GameUtils.vibrateEnabled) {
                    ofsound = 0;
                }
                if (GameUtils.soundEnabled) {
                    ofsound = -1;
                }
                FontRenderer.timerFont.drawText(g, this.cooldownText(), x - 20 + ofx + 7, y + ofy + ofsound
                        + delay,
                        2, false);
            }
        } catch (Exception ex) {
            // Any exception ends drawing for this slot and is not rethrown.
            new StringBuilder().append("ERROR QUICKSLOT ").append(ex.toString());
        }
    }

    /**
     * For example, a cooldown of 1000 plus a lastSkillCooldown of 500 makes the slot ready 1500
     * after now.
     */
    public final void startCooldown(int lastSkillCooldown) {
        long now = GameUtils.now();

        readyTime = now + cooldown + lastSkillCooldown;
    }

    /**
     * True only for a skill slot whose readyTime and recoverTime have both passed.
     */
    public final boolean isReady() {
        return (readyTime - GameUtils.now() <= 0 && recoverTime - GameUtils.now() <= 0 && type == 1);
    }

    public final boolean isUsable() // use for items
    {
        // Item slots also need a positive count, and that count is refreshed only by draw.
        return (readyTime - GameUtils.now() <= 0 && type == 2 && count > 0);
    }

    /**
     * With 2500 left it returns "2". With 700 left there are no whole units, so it returns the
     * tenths digit "7". With 50 left, or once the time has passed, it returns "".
     */
    private String cooldownText() {
        long t;
        if ((t = (readyTime - GameUtils.now()) / 1000) == 0) {
            t = ((readyTime - GameUtils.now()) % 1000) / 100;
            if (t > 0) {
                return String.valueOf(t);
            }
        } else if (t > 0) {
            return String.valueOf(t);
        }

        return "";
    }
}
