/*
 * A singleton menu screen that lists named server entries and hands off to the login screen when
 * the user confirms one. Its constructor replaces the default name, host and port arrays with a
 * list read from record storage, and these parallel arrays stay public and static, along with the
 * chosen index and name. While the screen is shown, update() eases a fixed-point scroll offset
 * toward a target, and moveFocus() turns key or pointer input into a selection. Behind the list,
 * the map camera drifts in a loop around the map edges. Calling show() resets the camera, the
 * scroll state and the selection to the first entry.
 */
package app.game;

import java.io.IOException;

import app.chat.ChunkManager;
import app.chat.LoginScreen;
import app.map.MapManager;
import app.map.Painter;
import app.map.RmsStore;
import app.map.StreamReader;
import com.code.main.MainCanvas;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.ScrollResult;
import game.net.handler.ScrollState;

public final class LevelMenu extends BaseScreen implements CommandListener {

    private int angle;
    private int offsetX;
    private int offsetY;
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static LevelMenu instance;

    private int width = 360;
    private int clipWidth = 135;
    /**
     * Drives both the clip height and the scroll limits: the list area shows viewHeight - 10
     * pixels of rows.
     */
    private int viewHeight = 91;
    /**
     * scrollTarget and scrollPos are pixel offsets; scrollFrac holds the sub-pixel remainder in
     * sixteenths between frames.
     */
    private static int scrollTarget;
    private static int scrollPos;
    private static int scrollFrac;
    private static int scrollDelta;
    private static int scrollMax;
    /**
     * Kept in step with selectedName wherever the index changes and falls inside itemNames.
     */
    public static int selectedIndex;
    public static String selectedName = "";
    private static String[] itemNames = new String[]{"test", "test", "test", "test"};
    /**
     * Parallel to itemNames by index; all three arrays are replaced together when stored data
     * loads.
     */
    public static String[] hosts = new String[]{"192.168.1.90", "192.168.1.90", "192.168.1.90", "192.168.1.90"};
    public static short[] ports = new short[]{19155, 19155, 19155, 19155};
    public static String savedAddress = null;
    public static short savedPort = -1;

    public static LevelMenu getInstance() {
        if (instance == null) {
            instance = new LevelMenu();
        }
        return instance;
    }

    /**
     * updateAnimation runs before onEnter so the camera target is fresh when onEnter copies it
     * into the camera position. The range check guards an empty stored list, leaving selectedName
     * unchanged.
     */
    public final void show() {
        super.show();
        this.updateAnimation();
        this.onEnter();
        this.list.reset();
        selectedIndex = 0;

        if (selectedIndex >= 0 && selectedIndex <= itemNames.length - 1) {
            selectedName = itemNames[selectedIndex];
        }

    }
    private ScrollState list = new ScrollState();
    /**
     * Direction of the background drift; exactly one of stepX and stepY is nonzero, starting
     * rightward.
     */
    private short stepX = 1;
    private short stepY;

    public LevelMenu() {
        // Stored server list: count, then name, host and port for each entry
        byte[] data = RmsStore.loadData("ipnqsh");
        if (data != null) {
            StreamReader reader = new StreamReader(data, false);

            try {
                // The count is a single byte, so the stored list holds at most 127 entries.
                byte count = reader.input.readByte();
                LevelMenu.itemNames = new String[count];
                LevelMenu.hosts = new String[count];
                LevelMenu.ports = new short[count];

                for (int i = 0; i < count; ++i) {
                    itemNames[i] = reader.input.readUTF();
                    hosts[i] = reader.input.readUTF();
                    ports[i] = reader.input.readShort();
                }

                reader.close();
            } catch (IOException ioe) {
            }
        }
        // Confirming this label sends command 0 to handleCommand. With a pointer device its text
        // is empty.
        this.rightLabel = new MenuItem(MainCanvas.hasPointer ? "" : "Chọn", this, 0, centerX, centerY);

        savedAddress = null;
        savedPort = -1;
    }

    /**
     * Copying the target into the camera makes the view jump there instead of easing from wherever
     * it was left.
     */
    public final void onEnter() {
        BattleScreen.cameraX = BattleScreen.cameraTargetX;
        BattleScreen.cameraY = BattleScreen.cameraTargetY;

        scrollTarget = 0;
        scrollPos = 0;
        selectedIndex = 0;
        // The highest scroll offset at 16 px per item, minus the visible span (viewHeight - 10 = 81).
        // With 4 items, 64 - 81 = -17, so it clamps to 0.
        scrollMax = (itemNames.length << 4) - (this.viewHeight - 10);
        if (scrollMax < 0) {
            scrollMax = 0;
        }
        stepX = 1;
        stepY = 0;

    }

    /**
     * Moves a quarter of the remaining distance each frame: delta is (target - pos) * 4 and pos
     * advances by delta / 16. From pos 0 to target 32: delta 128, pos 8; then delta 96, pos 14.
     * Bits below 16 carry over, so a gap of 1 still closes after four frames.
     */
    public final void update() {
        if (scrollPos != scrollTarget) {
            scrollDelta = scrollTarget - scrollPos << 2;
            scrollFrac += scrollDelta;
            scrollPos += scrollFrac >> 4;
            scrollFrac &= 15;
        }

        this.updateAnimation();

    }

    /**
     * The two keys move the highlight up or down and wrap around the ends: with 4 entries, moving
     * up from index 0 lands on 3.
     */
    public final void moveFocus() {
        boolean moved = false;
        if (MainCanvas.consumeKey(2)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = itemNames.length - 1;
            }
            if (selectedIndex >= 0 && selectedIndex < itemNames.length) {
                selectedName = itemNames[selectedIndex];
            }
            moved = true;
        } else if (MainCanvas.consumeKey(8)) {
            selectedIndex++;
            if (selectedIndex >= itemNames.length) {
                selectedIndex = 0;
            }
            if (selectedIndex >= 0 && selectedIndex < itemNames.length) {
                selectedName = itemNames[selectedIndex];
            }
            moved = true;
        }
        if (moved) {
            // Centres the selected 16 px row in the 81 px view: index 3 gives 48 - 40 = 8, which
            // clamps to scrollMax (0 with 4 entries).
            scrollTarget = (selectedIndex << 4) - (this.viewHeight - 10) / 2;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > scrollMax) {
                scrollTarget = scrollMax;
            }
        }
        if (moved) {
            // The pointer list uses 30 px rows, matching the rows drawn in render, and is clamped
            // to its own limit.
            list.posY = selectedIndex * 30 - (this.viewHeight - 10) / 2;
            if (list.posY < 0) {
                list.posY = 0;
            }
            if (list.posY > list.maxY) {
                list.posY = list.maxY;
            }
        }
        super.moveFocus();
        ScrollResult res = list.update();
        // The list was set up with one more row than there are names, so a snap equal to the name
        // count is rejected here.
        if ((res.moved || res.selected) && res.snap >= 0 && res.snap < itemNames.length) {
            selectedIndex = res.snap;
            selectedName = itemNames[selectedIndex];
        }
        // Picking a row with the pointer fires the same command as the right label.
        if (res.selected && this.rightLabel != null) {
            this.rightLabel.activate();
        }
        this.list.tick();
    }

    // Moves the background view around the edges of the map
    private void updateAnimation() {
        ++this.angle;
        if (this.angle > 360) {
            this.angle = 0;
        }

        // The four checks turn the drift at each camera edge (right, then down, then left, then
        // up) so the view keeps circling the map. They test the actual camera position, not the
        // target.
        if (BattleScreen.cameraX == BattleScreen.maxCameraX && stepX > 0) {
            stepX = 0;
            stepY = 1;
        }

        if (BattleScreen.cameraY == BattleScreen.maxCameraY && stepY > 0) {
            stepX = -1;
            stepY = 0;
        }

        if (BattleScreen.cameraX == 0 && stepX < 0) {
            stepX = 0;
            stepY = -1;
        }

        if (BattleScreen.cameraY == 0 && stepY < 0) {
            stepX = 1;
            stepY = 0;
        }
        this.offsetX += stepX;
        this.offsetY += stepY;
        // The target is offset from the map size; the main menu's updateGame call then moves the
        // camera toward it.
        BattleScreen.cameraTargetX = this.offsetX + MapManager.mapWidth;
        BattleScreen.cameraTargetY = this.offsetY + MapManager.mapHeight;
        MainCanvas.mainMenu.updateGame();

    }

    public static void paintBackground(Painter g) {
        MainCanvas.resetGraphics(g);
        // The negative camera offset makes the map render in world coordinates relative to the
        // screen.
        g.translate(-BattleScreen.cameraX, -BattleScreen.cameraY);
        MapManager.render(g);
        MapManager.renderEffects(g);

    }

    public final void render(Painter g) {
        g.setColor(-16777216);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        paintBackground(g);

        MainCanvas.resetGraphics(g);
        g.drawImage(MainCanvas.getLogo(), MainCanvas.screenCenterX, MainCanvas.scrollOffset - 70, 3);

        ChunkManager.drawFramedBox(g, MainCanvas.screenCenterX - 80, MainCanvas.scrollOffset - 80 + 40, 160, MainCanvas.screenHeight > 200 ? 130 : 100, 60, 60, BattleScreen.backgroundImages[2], true);

        // The list area is clipped and shifted by scrollPos so rows scrolled past the view are
        // hidden.
        g.setClipRect(MainCanvas.screenCenterX - 100, MainCanvas.scrollOffset - 36, this.clipWidth, this.viewHeight - 7);
        g.setClipScaled(MainCanvas.screenCenterX - 100, MainCanvas.scrollOffset - 36, this.clipWidth, this.viewHeight - 7);
        g.translate(0, -scrollPos);
        MainCanvas.resetGraphics(g);

        // The extra row gives the pointer list room past the last entry.
        this.list.setup(itemNames.length + 1, 30, MainCanvas.screenCenterX - 100, MainCanvas.scrollOffset - 30, 200, MainCanvas.screenHeight > 200 ? 140 : 110, true, 1);
        this.list.drawOutline(g, MainCanvas.screenCenterX - 100, MainCanvas.scrollOffset - 33, 200, MainCanvas.screenHeight > 200 ? 120 : 90);

        for (int i = 0; i < itemNames.length; ++i) {
            if (selectedIndex == i) {
                g.setColor(3812871);
                // The highlight is two rectangles, the inner one inset by 2 px, which draws a
                // border around the selected 30 px row.
                g.fillRect(MainCanvas.screenCenterX - 75, MainCanvas.scrollOffset - 38 + selectedIndex * 30 + 5, 151, 30);
                g.setColor(12742927);
                g.fillRect(MainCanvas.screenCenterX - 73, MainCanvas.scrollOffset - 36 + selectedIndex * 30 + 5, 147, 26);
            }
            FontRenderer.fonts[0].drawText(g, itemNames[i], MainCanvas.screenCenterX, MainCanvas.scrollOffset - 26 + i * 30, 2, false);
        }

        // Without a pointer device the command labels are plain text at the bottom left, centre
        // and right; otherwise renderLabels draws them.
        if (!MainCanvas.hasPointer) {
            if (this.leftLabel != null) {
                FontRenderer.smallFont.drawText(g, this.leftLabel.label, 5, MainCanvas.screenHeight - 13, 0, false);
            }

            if (this.rightLabel != null) {
                FontRenderer.smallFont.drawText(g, this.rightLabel.label, MainCanvas.screenCenterX, MainCanvas.screenHeight - 13, 2, false);
            }

            if (this.bottomLabel != null) {
                FontRenderer.smallFont.drawText(g, this.bottomLabel.label, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 13, 1, false);
            }
        } else {
            this.renderLabels(g, this.leftLabel, this.rightLabel, this.bottomLabel);
        }

        MainCanvas.resetGraphics(g);
        if (!MainCanvas.hasPointer) {
            super.render(g);
        }
        FontRenderer.versionFont.drawText(g, BattleScreen.version, MainCanvas.screenWidth - 4, 1, 1, false);

    }

    public final void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    /**
     * Code 0 comes from the right label; any other code is ignored.
     */
    public final void handleCommand(int code, Object item) {
        switch (code) {
            case 0:
                LoginScreen.getInstance().show();

        }
    }
}
