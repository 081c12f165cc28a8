package app.game;

import app.chat.ChunkManager;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.CommandListener;
import game.net.handler.ItemEntry;
import game.net.handler.MenuItem;
import java.util.Vector;

/**
 * The item screen the item and state messages (59, 60, the world update and the item lists) fill.
 * It shows the list the last message filled, one row per item; a tap or keys 2/8 select a row.
 * Command 0 (the server's first option) sends the selected item with PacketSender.sendSelectItem,
 * command 1 (the second option: a soft key, or on a touch screen a second tap on the selected row)
 * with sendSwitchItem mode 1, command 2 goes back.
 */
public final class GameState extends BaseScreen implements CommandListener {
    private static GameState instance;
    public static MenuItem leftCommand = new MenuItem("Đóng", null, 2);
    public static String[] options;
    public static String commandText = "";
    public static String extraText = "";
    public static String[] groupNames;
    public static ObjectList[] groupItems;
    public static byte[] stateData;
    public static String mapName = "";
    public static int mapVersion;
    public static byte mapLevel;
    public static short mapId = -1;
    public static Object mapPanel, mapData, mapTiles, mapObjects;
    public static ObjectList entries = new ObjectList();
    public static ObjectList villagerList = new ObjectList();
    public static ObjectList villagerItems = new ObjectList();
    public static ObjectList npcList = new ObjectList();
    public static ObjectList itemList = new ObjectList();
    public static short[] itemIds;
    public static ItemEntry selectedVillager, selectedNpc;
    public static boolean listLoaded, villagersLoaded, npcLoaded, loaded, ready;
    public static byte resultType;
    public static short resultId;
    public static int spinTick, points, effectFrame;
    public static short effectTarget;

    public ObjectList villagers;
    public int optionCount;
    public short listId;
    public byte listMode;
    public int stage, level, mapCursor, blinkFrame;
    public byte category;
    public boolean spinning, effectActive;
    public int centerX = MainCanvas.screenCenterX, centerY = MainCanvas.scrollOffset;
    public int spinAngle, angleOffset, spinRadius = 60, radius = 60;
    public int[] ringWidths = { 4, 3, 4, 3, 4, 3 }; // the slashes' widths: SlashEffect's pulsing mode takes its last argument as the width
    public int[] slashWidths = ringWidths;
    public Vector effects = new Vector();
    private ObjectList shown = entries;
    private Object[] marks = new Object[4];
    private MenuItem useButton = new MenuItem(this);
    private MenuItem moreButton = new MenuItem(this);
    private int top;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    private GameState() {
        leftCommand.listener = this;
        leftLabel = leftCommand;
        rightLabel = useButton;
        moreButton.type = 1;
        selectedIndex = 0;
    }

    /** Shows the list of the last readWorldState2 message (villagers, with its options). */
    public void setMenu(BattleScreen p) {
        shown = villagers != null ? villagers : entries;
        selectedIndex = 0;
        super.attachTo(p);
    }

    /** Shows the list whose content changed since the last showing. */
    public void attachTo(BaseScreen p) {
        ObjectList[] lists = { villagerList, entries, npcList, villagerItems };
        for (int i = 0; i < lists.length; i++) {
            Object mark = lists[i].size() == 0 ? null : lists[i].get(lists[i].size() - 1);
            if (mark != marks[i]) {
                marks[i] = mark;
                shown = lists[i];
                selectedIndex = 0;
            }
        }
        super.attachTo(p);
    }

    /** Keeps the selection on the selected villager, or inside the list. */
    public void refresh() {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i) == selectedVillager) {
                selectedIndex = i;
            }
        }
        if (selectedIndex >= shown.size()) {
            selectedIndex = shown.size() - 1;
        }
    }

    /** Forgets the lists, their title and the selection, and leaves the screen. */
    public void reset() {
        villagers = null;
        options = null;
        extraText = "";
        marks = new Object[4]; // else the next list's attachTo takes an emptied list for a changed one
        optionCount = 0;
        selectedVillager = selectedNpc = null;
        listLoaded = villagersLoaded = npcLoaded = loaded = ready = false;
        entries.clear();
        villagerList.clear();
        villagerItems.clear();
        npcList.clear();
        shown = entries;
        effects.removeAllElements();
        if (MainCanvas.currentScreen == this && parent != null) {
            parent.show();
        }
    }

    private ItemEntry selected() {
        return (ItemEntry) shown.get(selectedIndex);
    }

    public void update() {
        int rows = (MainCanvas.screenHeight - 110) / 28;
        if (MainCanvas.consumeKey(2) && selectedIndex > 0) {
            selectedIndex--;
        }
        if (MainCanvas.consumeKey(8) && selectedIndex < shown.size() - 1) {
            selectedIndex++;
        }
        if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(10, 50, MainCanvas.screenWidth - 20, rows * 28, 0)) {
            int row = top + (MainCanvas.pointerY[0] - 50) / 28;
            if (row < shown.size()) {
                if (row == selectedIndex && optionCount > 1) {
                    moreButton.activate(); // a touch screen has no room for a third soft key
                }
                selectedIndex = row;
            }
        }
        if (selectedIndex < top) {
            top = selectedIndex;
        } else if (selectedIndex >= top + rows) {
            top = selectedIndex - rows + 1;
        }
        useButton.label = options != null ? options[0] : "Chọn";
        if (optionCount > 1 && !MainCanvas.hasPointer) {
            moreButton.label = options[1];
            bottomLabel = moreButton;
        } else {
            bottomLabel = null;
        }
        // The spin turns for 50 frames and stops on the entry the server drew.
        if (spinning) {
            spinAngle += 12;
            if (++spinTick > 50) {
                spinning = false;
                for (int i = 0; i < entries.size(); i++) {
                    if (((ItemEntry) entries.get(i)).objectId == resultId) {
                        shown = entries;
                        selectedIndex = i;
                    }
                }
            }
        }
        if (effectActive && ++effectFrame > 40) {
            effectActive = false;
        }
        angleOffset += 6;
        blinkFrame = MainCanvas.frameCounter / 2 % 3;
        for (int i = effects.size() - 1; i >= 0; i--) {
            Actor effect = (Actor) effects.elementAt(i);
            effect.update();
            if (effect.finished) {
                effects.removeElementAt(i);
            }
        }
    }

    public void render(Painter g) {
        if (parent != null) {
            parent.render(g); // the world beneath the panel and its soft keys
        }
        MainCanvas.resetGraphics(g);
        ChunkManager.drawFramedBox(g, 5, 5, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 50, 60, 60, BattleScreen.backgroundImages[0], false);
        FontRenderer.instance.drawText(g, extraText, MainCanvas.screenCenterX, 15, 2, false);
        if (shown == villagerList) {
            FontRenderer.instance.drawText(g, "Lv " + level + "   " + points, MainCanvas.screenCenterX, 30, 2, false);
        }
        int rows = (MainCanvas.screenHeight - 110) / 28;
        for (int i = top; i < shown.size() && i < top + rows; i++) {
            ItemEntry item = (ItemEntry) shown.get(i);
            int y = 50 + (i - top) * 28;
            if (i == selectedIndex) {
                g.setColor(0x3A2E07);
                g.fillRect(12, y, MainCanvas.screenWidth - 24, 27);
            }
            item.drawIcon(g, 12, y);
            if (effectActive && item.objectId == effectTarget) {
                drawCursor(g, 27, y + 14, 1, true);
            }
            FontRenderer.instance.drawText(g, item.name, 50, y + 6, 0, false);
            FontRenderer.instance.drawText(g, String.valueOf(item.price), MainCanvas.screenWidth - 16, y + 6, 1, false);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Actor) effects.elementAt(i)).render(g);
        }
        MainCanvas.resetGraphics(g);
        super.render(g);
    }

    public void handleCommand(int command, Object data) {
        ItemEntry item = selected();
        if (command == 2) {
            if (parent != null) {
                parent.show();
            }
        } else if (item != null && command == 0) {
            PacketSender.getInstance().sendSelectItem(item.objectId);
        } else if (item != null && command == 1) {
            PacketSender.getInstance().sendSwitchItem(1, item, null);
        }
    }

    public void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    /** Corner marks around (x, y), or from (x, y) when not centred, pulsing with blinkFrame. */
    public static void drawCursor(Painter g, int x, int y, int scale, boolean centered) {
        int half = (14 + getInstance().blinkFrame) * scale;
        if (!centered) {
            x += half;
            y += half;
        }
        g.setColor(0xFFE000);
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                g.fillRect(sx < 0 ? x - half : x + half - 6, y + sy * half - (sy < 0 ? 0 : 1), 6, 1);
                g.fillRect(x + sx * half - (sx < 0 ? 0 : 1), sy < 0 ? y - half : y + half - 6, 1, 6);
            }
        }
    }

    /**
     * The item lines ordered by their mode, highest first. The sort is stable, so the second line
     * of an item (same mode) stays right after the first.
     */
    public static ObjectList sortEntries(ObjectList lines) {
        ObjectList sorted = new ObjectList();
        for (int i = 0; i < lines.size(); i++) {
            OptionList line = (OptionList) lines.get(i);
            int at = sorted.size();
            while (at > 0 && ((OptionList) sorted.get(at - 1)).mode < line.mode) {
                at--;
            }
            sorted.items.insertElementAt(line, at);
        }
        return sorted;
    }
}
