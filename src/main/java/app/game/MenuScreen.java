/*
 * Runs an in-game menu made of a horizontal strip of icons along the bottom of the screen, plus a
 * four-tab settings panel that opens on top of it. open() resets state and parks every icon below
 * the screen. tick() then slides the icons in or out, applies fling momentum and a spring that
 * moves the drawn offset scrollTarget toward scrollX, and fires delayed picks through nextAction.
 * handleInput() turns keys and pointer drags into selection and scrolling; each item is built with
 * this screen as its listener and a code that handleCommand switches on. While menuOpen is true,
 * navigate() and the panel half of tick() take over input, renderMenu draws the panel, and
 * settings are written through RmsStore.
 */
package app.game;

import com.code.main.GameMidlet;
import com.code.main.MainCanvas;

import javax.microedition.lcdui.Image;

import app.chat.BuildingData;
import app.chat.ChunkManager;
import app.chat.LoginScreen;
import app.chat.MathUtil;
import app.map.ConnectionManager;
import app.map.GameCanvas;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.map.RmsStore;
import app.map.SoundManager;
import app.packet.PacketSender;
import app.ui.Fonts;
import game.net.handler.BaseSprite;
import game.net.handler.ButtonImages;
import game.net.handler.CacheEntry;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.Player2;
import game.net.handler.PlayerUnit;
import game.net.handler.ScrollState;

public final class MenuScreen extends BaseScreen implements CommandListener {
    /**
     * True from open() until closeMenu(). While it is false, handleInput returns at once.
     */
    public boolean running;

    /**
     * The strip entries in display order. renderMenu draws entry i with menuIcons[i], so this list
     * and the icon array line up by index.
     */
    private ObjectList items = new ObjectList();

    /**
     * Index into items of the highlighted strip entry, or -1 when none is highlighted.
     * handleCommand resets it to -1 after every command.
     */
    private int selectedIndex;

    /**
     * startX is the left edge of the strip. bottomY2 is the resting y of the icons. Both are
     * computed in open().
     */
    private int startX;
    private int bottomY2;
    /**
     * Set to 34 and 40 in open(); itemWidth is both the icon pitch and the divisor used to turn a
     * pointer x into an item index.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Current y of each icon. Entries start at screenHeight, off screen, and tick() moves them
     * toward bottomY2 or back down.
     */
    private static int[] itemOffsets;

    /**
     * scrollX is the scroll position clamped to 0..maxScrollX. scrollTarget is the offset
     * renderMenu actually draws with; it springs toward scrollX and may go past the bounds during
     * a drag.
     */
    private static int scrollX;
    private static int scrollTarget;
    /**
     * Width of the strip minus the screen width, floored at 0. scrollVelocity is halved every tick
     * until it reaches 0.
     */
    private static int maxScrollX;
    private static int scrollVelocity;

    /**
     * On keyDown[12], handleInput dispatches this item's type and data straight to handleCommand
     * when type is above 0.
     */
    private MenuItem cursorItem = new MenuItem("Ch\u1ecdn", 0);

    /**
     * On devices without a pointer, layoutItems replaces this with modalItem.
     */
    private MenuItem backItem = new MenuItem("\u0110\u00f3ng", 0, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - MenuItem.itemWidth + 1);

    private MenuItem focusItem = null;

    /**
     * Shared by all instances and filled once by loadIcons(); renderMenu indexes it by strip
     * position.
     */
    private static Image[] menuIcons;

    /**
     * Tab numbers 0 to 3, matching the activeTab cases in renderMenu, tick and navigate.
     */
    private byte tabDisplay = 0;
    private byte tabSound = 1;
    private byte tabBoard = 2;
    private byte tabSpeed = 3;

    /**
     * Static, so the open tab survives across instances. Command 6 resets it to 0.
     */
    private static int activeTab;

    private int gap = 40;

    private boolean menuOpen;

    /**
     * Each step from a button or key clamps the result to 1..9. The panel shows the value times 10
     * as a percent.
     */
    public int brightness = 51;

    public int volume = 5;

    /**
     * Static step value for the speed tab. Each change clamps it to 1..9 and saves it under
     * RmsStore.speedKey.
     */
    public static int speed = 3;

    /**
     * Incremented once per tick. renderMenu only colours the active tab once this reaches 20, or
     * earlier while choosing.
     */
    private int tickCount;
    /**
     * True while the keyboard cursor is inside a tab's rows. While it is true, left and right no
     * longer switch tabs.
     */
    private boolean choosing;

    /**
     * Row or slot index inside the current tab; -1 means the cursor is on the tab bar.
     */
    private int selectedSub = -1;

    /**
     * Check states for tab 0. Rows 0, 1 and 3 are drawn and saved; rows 1 and 3 also gate the
     * brightness and volume sliders in navigate().
     */
    public boolean[] toggles = new boolean[6];

    /**
     * Keyboard highlight per tab 0 row. At most one is set at a time, because each move clears
     * them all before setting selectedSub.
     */
    private boolean[] highlights = new boolean[6];

    /**
     * Check states drawn on tab 3. Entry 1 controls music playback. Every layoutItems() call
     * resets them to true, except entry 3, which is set to false.
     */
    public boolean[] soundToggles = new boolean[5];

    /**
     * One flag per BattleScreen.regionNames entry. It has no initializer here, so it must be
     * non-null before loadSoundState, tab 1 drawing or command 1000 run.
     */
    public static boolean[] soundOn;

    /**
     * Keyboard highlight for tab 1 rows. It also needs an array assigned before tab 1 is
     * navigated.
     */
    public static boolean[] soundSelected;

    /**
     * Keyboard highlight for tab 3 rows. With four entries, tab 3 can highlight at most four rows.
     */
    private boolean[] speedSelected = new boolean[4];

    /**
     * Each row is filled by layoutItems() as an {x, y} pair in screen pixels.
     */
    private int[][] keyRowPos = new int[6][]; // 6 rows x 2 cols
    private int[][] soundRowPos = new int[3][];
    private int[][] speedRowPos = new int[5][];
    private int[][] boardSlotPos = new int[3][];
    private int[][] sideButtonPos = new int[4][]; // 4 rows x 2 cols

    /**
     * Per slot: [0] index in BattleScreen.buildingList, [1] building id, [3] stat value. A slot
     * with -1 in [0] and [1] is empty. Only three slots have screen positions.
     */
    public int[][] boardSlots = new int[4][]; // 4 slots x 4 fields

    public long[] timers = new long[9];

    /**
     * Panel size in pixels. panelX and panelY centre it and are recomputed by layoutItems().
     */
    private int panelWidth = 180;
    private int panelHeight = 150;

    private int panelX = MainCanvas.screenWidth / 2 - panelWidth / 2;
    private int panelY = MainCanvas.screenHeight / 2 - panelHeight / 2;

    /**
     * pointerA drives the scrolling sound list on tab 1. pointerB drives the building strip on tab
     * 2.
     */
    private ScrollState pointerA = new ScrollState();
    private ScrollState pointerB = new ScrollState();

    private boolean pendingAction;
    private boolean closing = false;
    /**
     * On tab 2, fire toggles this. While it is set, left and right move pointerB.snapIndex instead
     * of the slot cursor.
     */
    private boolean keyLocked;
    /**
     * Tab width. Command 6 sets it to panelWidth / 4, which is 45 for the 180 px panel; drawing
     * and tab hit tests multiply by it.
     */
    private int cellWidth;

    /**
     * Item fields named for roles that their command codes do not match; what each one does is
     * decided only by the code passed in the constructor.
     */
    private MenuItem closeItem;

    private MenuItem continueItem;

    private MenuItem modalItem;

    private MenuItem soundItem;

    private MenuItem optionsItem;

    private MenuItem helpItem;

    private MenuItem aboutItem;

    private MenuItem quitItem;

    private MenuItem settingsItem;

    private MenuItem saveItem;

    private MenuItem loadItem;

    private MenuItem creditsItem;

    /**
     * Staggers the slide animation: icon i only moves once this exceeds i. It is reset to 0 when
     * the last icon arrives.
     */
    private int frameCounter;

    /**
     * Hit-test width of the strip for pointer input. It is capped at screenWidth - 2, so on narrow
     * screens only the visible part reacts.
     */
    private int stripWidth;

    private int gapOffset = 0;

    private boolean animating = false;

    /**
     * Ticks that the pointer has been held during a drag. More than 5 at an unchanged x counts as
     * a long press.
     */
    private int pressCount;

    /**
     * x where the current press started. -1000 marks a press that has already picked an item, so
     * it cannot pick again.
     */
    private int lastPressed;

    // recent pointer x positions, newest first, used for the fling speed
    private int[] recentTouches = new int[3];

    /**
     * Set when a press lands inside the strip and cleared on release; it routes pointer moves into
     * scrolling.
     */
    private boolean dragging;

    /**
     * True when a press landed while a fling was still moving. Such a press only stops the fling
     * and never selects.
     */
    private boolean dragBlocked;

    /**
     * Set while scrollTarget is dragged more than a third of the screen height past the left end.
     */
    private boolean overscroll;

    /**
     * Countdown in ticks before a pick takes effect. tick() decrements it after the strip has
     * settled and acts when it reaches 0.
     */
    private int nextAction;

    /**
     * Fling speed in hundredths of a pixel per tick. tick() adds momentum / 100 to scrollX and
     * decays it by 9/10 each tick.
     */
    private int momentum;
    /**
     * Set together with scrolling, so that resetSelection() activates the selected item once the
     * slide-out ends.
     */
    private boolean pendingSelect;
    private boolean inputLocked;
    /**
     * Fixed-point spring state: springAccum keeps the fractional remainder in its low 4 bits
     * between ticks.
     */
    private int springDelta;
    private int springAccum;
    /**
     * Direction of the strip animation: false slides the icons up into place, true slides them
     * down and off screen.
     */
    private boolean scrolling;
    /**
     * Per-item flags, recreated all false by open(). When the flag is false, a pick slides the
     * strip out before activating; when it is true, the item activates at once.
     */
    private boolean[] visited;
    private boolean flagA;

    /**
     * Loads the 11 strip icons once, from "/hd/menu/c<id>.png", where iconIds maps strip slot to
     * file number: slot 0 uses 0, slot 6 uses 7, slot 10 uses 6.
     */
    public static void loadIcons() {
        try {
            if (menuIcons == null) {
                menuIcons = new Image[11];
                int[] iconIds = new int[11];
                iconIds[1] = 1;
                iconIds[2] = 2;
                iconIds[3] = 3;
                iconIds[4] = 4;
                iconIds[5] = 5;
                iconIds[6] = 7;
                iconIds[7] = 9;
                iconIds[8] = 10;
                iconIds[9] = 11;
                iconIds[10] = 6;
                int[] iconNames = iconIds;
                boolean paused = GameUtils.paused;
                GameUtils.isDemo();

                // Only null slots are loaded, and the array stays assigned afterwards, so later
                // calls skip the whole block.
                for (int i = 0; i < menuIcons.length; i++) {
                    if (menuIcons[i] == null) {
                        menuIcons[i] = MainCanvas.loadImage(
                                new StringBuilder("/hd/menu/c")
                                        .append(iconNames[i])
                                        .append(".png")
                                        .toString()
                        );
                    }
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Adds 11 entries in strip order with command codes 0, 1, 2, 4, 6, 9, 10, 15, 16, 31 and 8.
     * The fifth entry carries 6, which opens the settings panel, and the last carries 8, which
     * returns to the login screen.
     */
    public MenuScreen() {
        closeItem = new MenuItem(ButtonImages.titleText, this, 0);
        items.add(closeItem);
        continueItem = new MenuItem(ButtonImages.flagLabel, this, 1);
        items.add(continueItem);
        optionsItem = new MenuItem(ButtonImages.pkLabel, this, 2);
        items.add(optionsItem);
        helpItem = new MenuItem(ButtonImages.friendsLabel, this, 4);
        items.add(helpItem);
        quitItem = new MenuItem(ButtonImages.settingsLabel, this, 6);
        items.add(quitItem);
        soundItem = new MenuItem(ButtonImages.partyLabel, this, 9);
        items.add(soundItem);
        saveItem = new MenuItem(ButtonImages.chatLabel, this, 10);
        items.add(saveItem);
        boolean paused = GameUtils.paused;
        aboutItem = new MenuItem(ButtonImages.formationLabel, this, 15);
        items.add(aboutItem);
        GameUtils.isDemo();
        creditsItem = new MenuItem(ButtonImages.servicesLabel, this, 16);
        items.add(creditsItem);
        settingsItem = new MenuItem(ButtonImages.rewardsLabel, this, 31);
        items.add(settingsItem);
        loadItem = new MenuItem(ButtonImages.logoutLabel, this, 8);
        items.add(loadItem);
        // Positions depend on the screen size read here, so the layout is computed after the items
        // exist but before any drawing.
        layoutItems();
    }

    /**
     * Computes every panel hit box and draw position from panelX and panelY. renderMenu, tick and
     * the draw helpers all read these arrays, so moving a control here moves both its drawing and
     * its tap area.
     */
    public final void layoutItems() {
        int i = 0;
        panelX = MainCanvas.screenWidth / 2 - panelWidth / 2;
        panelY = MainCanvas.screenHeight / 2 - panelHeight / 2;
        for (; i < keyRowPos.length; i++) {
            keyRowPos[i] = new int[2];
            keyRowPos[i][0] = panelX + 14;
            // Rows are 20 px apart from panelY + 30; on a 320 px tall screen panelY is 85, giving
            // rows at 115, 135, 155 and so on.
            keyRowPos[i][1] = panelY + 30 + (i * 20);
        }
        for (int j = 0; j < soundRowPos.length; j++) {
            soundRowPos[j] = new int[2];
        }
        for (int j = 0; j < speedRowPos.length; j++) {
            speedRowPos[j] = new int[2];
            speedRowPos[j][0] = panelX + 14;
            speedRowPos[j][1] = panelY + 36 + (j * 20);
        }
        // Runs on every layout, so any toggles changed in the speed tab are reset here.
        for (int j = 0; j < soundToggles.length; j++) {
            soundToggles[j] = true;
        }
        soundToggles[3] = false;
        soundRowPos[0][0] = panelX + 14;
        soundRowPos[0][1] = panelY + 36;
        soundRowPos[1][0] = panelX + 14;
        soundRowPos[1][1] = panelY + 56;
        soundRowPos[2][0] = panelX + 14;
        soundRowPos[2][1] = panelY + 76;
        for (int j = 0; j < sideButtonPos.length; j++) {
            sideButtonPos[j] = new int[2];
        }
        // Left and right buttons sit beside rows 2 and 4, 5 px lower, 14 px in from each panel
        // edge. Index 0 and 2 are the left buttons; 1 and 3 are the right ones.
        sideButtonPos[0][0] = panelX + 14;
        sideButtonPos[0][1] = keyRowPos[2][1] + 5;
        sideButtonPos[1][0] = panelX + panelWidth - 14;
        sideButtonPos[1][1] = keyRowPos[2][1] + 5;
        sideButtonPos[2][0] = panelX + 14;
        sideButtonPos[2][1] = keyRowPos[4][1] + 5;
        sideButtonPos[3][0] = panelX + panelWidth - 14;
        sideButtonPos[3][1] = keyRowPos[4][1] + 5;
        // Code 1000 makes handleCommand close the panel. It is recreated on every layout, so the
        // position set below always matches the current panelX and panelY.
        modalItem = new MenuItem("\u0110\u00f3ng", this, 1000);
        if (MainCanvas.hasPointer) {
            // Centred 2 px below the panel, where renderMenu paints it on pointer devices only.
            modalItem.setOffset(panelX + panelWidth / 2 - modalItem.width / 2, panelY + panelHeight + 2);
        }
        if (!MainCanvas.hasPointer) {
            backItem = modalItem;
        }
        // Clears all four slots to empty on each layout.
        for (int j = 0; j < boardSlots.length; j++) {
            boardSlots[j] = new int[4];
            boardSlots[j][0] = -1;
            boardSlots[j][1] = -1;
            boardSlots[j][2] = 0;
            boardSlots[j][3] = 0;
        }
        for (int j = 0; j < boardSlotPos.length; j++) {
            boardSlotPos[j] = new int[2];
            // With panelWidth 180: (180 - 90) / 4 = 22, so slot x offsets are 37, 89 and 141; y is
            // panelY + 45. drawBoardPanel repeats this formula, and the two must match for taps to
            // hit the drawn slots.
            boardSlotPos[j][0] = panelX + (panelWidth - 90) / 4 * (j + 1) + 30 / 2 + 30 * (j % 3);
            boardSlotPos[j][1] = panelY + 30 / 2 + 30;
        }
    }

    /**
     * Re-entry while running is ignored. Otherwise it resets the animation and pick state and
     * parks every icon at screenHeight so that tick() slides them in.
     */
    public final void open() {
        if (running) {
            return;
        }
        SoundManager.playSfx(27, SoundManager.musicVolume);
        scrolling = false;
        pendingSelect = false;
        inputLocked = false;
        frameCounter = 0;
        // A strip with exactly one item labelled with this literal skips the strip: the item is
        // activated immediately and the menu closes.
        if (items.size() == 1) {
            selectedIndex = 0;
            MenuItem item;
            if ((item = (MenuItem) items.get(0)) != null && item.label.equals("Nói chuyện")) {
                item.activate();
                closeMenu();
                return;
            }
        }
        MainCanvas.clearFrameInput();
        visited = new boolean[items.size()];
        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }
        pendingAction = false;
        // An empty list stops here with running still false, since itemOffsets would have no last
        // element for isScrollBlocked to read.
        if (items.size() == 0) {
            return;
        }
        itemWidth = 34;
        itemHeight = 40;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item;
            (item = (MenuItem) items.get(i)).enabled = false;
        }
        itemOffsets = new int[items.size()];
        // Centres the strip. With 11 items, 374 px exceeds a 240 px screen, so the result is
        // negative and clamps to 1.
        startX = (MainCanvas.screenWidth - items.size() * itemWidth) / 2;
        if (startX <= 0) {
            startX = 1;
        }
        // Resting y is screenHeight - 40 - 16 + 17, less 3 on pointer devices; on a 320 px screen
        // that is 281, or 278.
        bottomY2 = MainCanvas.screenHeight - itemHeight - 15 - 1;
        if (MainCanvas.hasPointer) {
            bottomY2 -= 3;
        }
        bottomY2 += 17;
        for (int i = 0; i < itemOffsets.length; i++) {
            itemOffsets[i] = MainCanvas.screenHeight;
        }
        running = true;
        selectedIndex = 0;
        // Scroll range is the overflow of the strip: 374 - 240 = 134 for 11 items on a 240 px
        // screen.
        if ((maxScrollX = items.size() * itemWidth - MainCanvas.screenWidth) < 0) {
            maxScrollX = 0;
        }
        scrollX = 0;
        scrollTarget = 0;
        scrollVelocity = 50;
        stripWidth = items.size() * itemWidth - 1;
        if (stripWidth > MainCanvas.screenWidth - 2) {
            stripWidth = MainCanvas.screenWidth - 2;
        }
        // Earlier assignments set 0, but the strip opens with nothing highlighted.
        selectedIndex = -1;
    }

    /**
     * Only clears running; icon positions and selection are left for the next open() to reset.
     */
    public final void closeMenu() {
        running = false;
        boolean flag = flagA;
    }

    // true while the icon strip is still sliding in or out
    private boolean isScrollBlocked() {
        // Checks the last icon only, because the stagger in tick() makes it the last to arrive in
        // either direction.
        if (!scrolling) {
            int[] arr = itemOffsets;
            if (arr[arr.length - 1] > bottomY2) {
                return true;
            }
        }
        if (scrolling) {
            int[] arr = itemOffsets;
            if (arr[arr.length - 1] < MainCanvas.screenHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys 2 or 4 move the selection left with wrap-around, 8 or 6 move it right, 5 schedules a
     * pick, 12 dispatches cursorItem, 13 starts the slide-out; pointer input then drags, flings,
     * taps or long-presses. Nothing is read while the strip is still moving.
     */
    public final void handleInput() {
        if (!running) {
            return;
        }
        if (menuOpen) {
            navigate();
            return;
        }
        if (isScrollBlocked()) {
            return;
        }
        int moved = 0;
        if (!MainCanvas.keyDown[2] && !MainCanvas.keyDown[4]) {
            if (!MainCanvas.keyDown[8] && !MainCanvas.keyDown[6]) {
                // A pick two ticks later, after tick() has counted nextAction down.
                if (MainCanvas.keyDown[5]) {
                    MenuItem item = focusItem;
                    nextAction = 2;
                } else if (MainCanvas.keyDown[12]) {
                    if (isScrollBlocked()) {
                        return;
                    }
                    if (cursorItem.type > 0) {
                        handleCommand(cursorItem.type, cursorItem.data);
                    } else {
                        nextAction = 2;
                    }
                    MainCanvas.clearFrameInput();
                } else {
                    boolean pending = pendingAction;
                    // Starts the slide-out without selecting, which closes the strip once it is
                    // off screen.
                    if (MainCanvas.keyDown[13]) {
                        if (isScrollBlocked()) {
                            return;
                        }
                        if (!inputLocked) {
                            inputLocked = true;
                        }
                        scrolling = true;
                        MainCanvas.clearFrameInput();
                    }
                }
            } else {
                moved = 1;
                selectedIndex++;
                if (selectedIndex > items.size() - 1) {
                    selectedIndex = 0;
                }
            }
        } else {
            moved = 1;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
        }
        if (moved != 0) {
            // Puts the selected icon near the middle: index 5 on a 240 px screen gives 5 * 34 + 34
            // - 120 = 84, then clamps to 0..maxScrollX.
            if ((scrollX = selectedIndex * itemWidth + itemWidth - MainCanvas.screenWidth / 2) > maxScrollX) {
                scrollX = maxScrollX;
            }
            if (scrollX < 0) {
                scrollX = 0;
            }
            // At either end, the drawn offset jumps there instead of springing, so wrapping from
            // last to first does not animate across the whole strip.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollTarget = scrollX;
            }
        }
        boolean pending = pendingAction;
        // A drag that starts outside the strip closes the menu by starting the slide-out.
        if (MainCanvas.pointerDragged[0]
                && !MainCanvas.isPointerIn(startX, bottomY2, stripWidth, itemHeight, 0)
                && !dragging) {
            if (isScrollBlocked()) {
                return;
            }
            lastPressed = 0;
            pressCount = 0;
            dragging = false;
            MainCanvas.resetPointers();
            scrolling = true;
            inputLocked = true;
            MainCanvas.clearFrameInput();
            return;
        }
        if (MainCanvas.pointerDown[0]) {
            if (!dragging && MainCanvas.isPointerIn(startX, bottomY2, stripWidth, itemHeight, 0)) {
                // Seeding every sample with the current x makes the first move delta 0, so a press
                // does not scroll the strip.
                for (int i = 0; i < recentTouches.length; i++) {
                    recentTouches[i] = MainCanvas.pointerX[0];
                }
                lastPressed = MainCanvas.pointerX[0];
                dragging = true;
                // A press during a fling stops it, and marks the press so that it cannot also
                // select.
                dragBlocked = momentum != 0;
                momentum = 0;
            } else if (dragging) {
                pressCount++;
                if (pressCount > 5
                        && lastPressed == MainCanvas.pointerX[0]
                        && !dragBlocked) {
                    lastPressed = -1000;
                    // Long press picks the item under the finger: with scrollX 84, x 100 and
                    // startX 1, (84 + 99) / 34 = 5.
                    selectedIndex = (scrollX + MainCanvas.pointerX[0] - startX) / itemWidth;
                }
                int delta;
                // Any movement cancels a pending long-press selection.
                if ((delta = MainCanvas.pointerX[0] - recentTouches[0]) != 0 && selectedIndex != -1) {
                    selectedIndex = -1;
                }
                for (int idx = recentTouches.length - 1; idx > 0; idx--) {
                    int[] arr = recentTouches;
                    arr[idx] = arr[idx - 1];
                }
                recentTouches[0] = MainCanvas.pointerX[0];
                // scrollX stays in bounds while scrollTarget follows the finger freely, moving
                // half as far once it is out of bounds, which gives a rubber-band pull.
                if ((scrollX -= delta) < 0) {
                    scrollX = 0;
                }
                if (scrollX > maxScrollX) {
                    scrollX = maxScrollX;
                }
                if (scrollTarget < 0 || scrollTarget > maxScrollX) {
                    delta /= 2;
                }
                overscroll = (scrollTarget -= delta) < -(MainCanvas.screenHeight / 3);
            }
        }
        // Release handling. A release with little movement is a tap; a held selection is a long
        // press; otherwise the release is a fling or a snap back.
        if (MainCanvas.pointerDragged[0] && dragging) {
            int delta = MainCanvas.pointerX[0] - recentTouches[0];
            MainCanvas.pointerDragged[0] = false;
            // Under 20 px from both the last sample and the press point counts as a tap. It picks
            // the item under the finger and schedules activation 5 ticks later.
            if (Math.abs(delta) < 20
                    && Math.abs(MainCanvas.pointerX[0] - lastPressed) < 20
                    && !dragBlocked) {
                momentum = 0;
                scrollX = scrollTarget;
                if (scrollX < 0) {
                    scrollX = 0;
                } else if (scrollX > maxScrollX) {
                    scrollX = maxScrollX;
                }
                lastPressed = -1000;
                selectedIndex = (scrollX + MainCanvas.pointerX[0] - startX) / itemWidth;
                pressCount = 0;
                nextAction = 5;
            } else if (selectedIndex != -1 && pressCount > 5) {
                pressCount = 0;
                nextAction = 1;
            } else if (selectedIndex == -1 && !dragBlocked) {
                // When released past an end, setting scrollX to that bound lets the spring in
                // tick() pull scrollTarget back.
                if (scrollTarget < 0) {
                    scrollX = 0;
                } else if (scrollTarget > maxScrollX) {
                    scrollX = maxScrollX;
                } else {
                    int diff;
                    // The three deltas sum to x - recentTouches[2]. More than 10 px gives momentum
                    // -1000, less than -10 gives +1000, otherwise 0. A 30 px swipe left therefore
                    // scrolls 10 px, then 9, 8, and so on.
                    momentum = -(
                            ((diff = MainCanvas.pointerX[0] - recentTouches[0] + (recentTouches[0] - recentTouches[1]) + (recentTouches[1] - recentTouches[2])) > 10
                                    ? 10
                                    : (diff < -10 ? -10 : 0)) * 100);
                }
            }
            dragging = false;
            pressCount = 0;
            MainCanvas.pointerDragged[0] = false;
        }
        // Pointer and key state are consumed every call, so one press acts only once.
        MainCanvas.resetPointers();
        MainCanvas.clearKeysHeld();
    }

    /**
     * Draws the strip, then the settings panel when menuOpen is set, then the base screen's layer
     * on top.
     */
    public final void renderMenu(Painter painter) {
        // Undoes any existing translation, then shifts by the springed offset, so the icons follow
        // scrollTarget rather than scrollX.
        painter.translate(-painter.getOriginX(), -painter.getOriginY());
        painter.translate(-scrollTarget, 0);
        for (int i = 0; i < items.size(); i++) {
            if (i == selectedIndex) {
                // Uses the 34 px frame at y 34 of each icon image. The selected icon is lifted 10
                // px.
                painter.drawRegion(menuIcons[i], 0, 34, 34, 34, 0, startX + i * itemWidth + 1, itemOffsets[i] + 1 - 10, 0);
            } else {
                painter.drawRegion(menuIcons[i], 0, 34, 34, 34, 0, startX + i * itemWidth + 1, itemOffsets[i] + 1, 0);
            }
            String[] lines;
            if ((lines = ((MenuItem) items.get(i)).lines) == null) {
                lines = new String[]{((MenuItem) items.get(i)).label};
            }
            // Centres one to three 14 px label lines; one line gives itemOffsets + 24. Only the
            // selected item's label is drawn, and not while sliding out.
            int y = itemOffsets[i] + (itemHeight - lines.length * 14) / 2 + 1 + (lines.length == 3 ? lines.length << 2 : 10);
            for (int j = 0; j < lines.length; j++) {
                if (i == selectedIndex && !scrolling) {
                    BattleScreen.drawLabel(painter, lines[j], 4 + startX + i * itemWidth + itemWidth / 2 - 2, y + j * 14 - 14 - (lines.length << 1) - itemHeight / 2 - 10, 2, Fonts.menuLabel);
                }
            }
        }
        // Resets translation so the panel is drawn in screen coordinates, not scrolled with the
        // strip.
        painter.translate(-painter.getOriginX(), -painter.getOriginY());
        if (menuOpen) {
            // The panel body, plus a 28 px title bar above it outlined by three nested rectangles.
            ChunkManager.drawFramedBox(painter, panelX, panelY, panelWidth, panelHeight, 60, 60, BattleScreen.bgImages[0], false);
            painter.setColor(-9751532);
            painter.fillRect(panelX, panelY - 28, panelWidth, 28);
            for (int i = 0; i < 3; i++) {
                painter.setColor(ChunkManager.borderColors[i]);
                painter.drawRect(panelX + i, panelY - 28 + i, panelWidth - (i << 1), 28 - (i << 1));
            }
            // Corner pieces from one 8 px image, each drawn with a different transform and anchor.
            painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, panelX + panelWidth + 1, panelY + 1, Painter.FLAG_32 | Painter.FLAG_8);
            painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, panelX, panelY + 1, Painter.FLAG_32 | Painter.FLAG_4);
            painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, panelX, panelY - 28, Painter.FLAG_16 | Painter.FLAG_4);
            painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, panelX + panelWidth + 1, panelY - 28, Painter.FLAG_16 | Painter.FLAG_8);
            // Title ribbon made of seven 12 px middle tiles plus two end caps, centred above the
            // panel.
            for (int i = 0; i < 7; i++) {
                painter.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, panelX + panelWidth / 2 - 42 + i * 12, panelY - 14, Painter.FLAG_2 | Painter.FLAG_4);
            }
            painter.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, panelX + panelWidth / 2 - 44, panelY - 14, Painter.FLAG_2 | Painter.FLAG_4);
            boolean debug = GameUtils.debugMode;
            painter.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, panelX + panelWidth / 2 + 44 + 1, panelY - 14 + 1 - 1, Painter.FLAG_2 | Painter.FLAG_8);
            FontRenderer.regular.drawText(painter, ButtonImages.settingsLabel, panelX + panelWidth / 2, panelY - 19, 2, false);
            painter.setColor(ChunkManager.borderColors[1]);
            painter.drawLine(panelX + 1, panelY + 22, panelX + panelWidth - 2, panelY + 22);
            // Tab backgrounds. The active tab gets its own colour only while choosing or after 20
            // ticks.
            for (int i = 0; i < ButtonImages.tabLabels.length; i++) {
                if (i == activeTab && (choosing || tickCount >= 20)) {
                    painter.setColor(-6725831);
                } else {
                    painter.setColor(-9751532);
                }
                painter.fillRect(panelX + i * cellWidth, panelY + 1, cellWidth - 1, 21);
            }
            painter.setColor(ChunkManager.borderColors[1]);
            for (int i = 0; i < ButtonImages.tabLabels.length; i++) {
                painter.drawRect(panelX + i * cellWidth, panelY + 1, cellWidth - 1, 21);
            }
            switch (activeTab) {
                case 0: {
                    Painter painter2 = painter;
                    MenuScreen self = this;

                    int[] indices;
                    // Only rows 0, 1 and 3 are check rows; row 3 takes label 2 from
                    // optionLabels[0]. A highlighted label switches font on three of every four
                    // frames.
                    int length = (indices = new int[]{0, 1, 3}).length;
                    for (int i = 0; i < 3; i++) {
                        int idx = indices[i];
                        boolean highlighted = self.highlights[idx];
                        String label = ButtonImages.optionLabels[0][idx == 3 ? 2 : idx];
                        int x = self.keyRowPos[idx][0] + 10;
                        int y = self.keyRowPos[idx][1];
                        Fonts font;
                        (font = highlighted && MainCanvas.frameCounter % 4 != 0 ? Fonts.highlight : Fonts.normal).drawString(painter2, label, x, y, 0);
                    }

                    int[] indices1;
                    int length1 = (indices1 = new int[]{0, 1, 3}).length;
                    for (int i = 0; i < 3; i++) {
                        int idx = indices1[i];
                        // checkImage is a two-frame vertical strip: the lower half is drawn when
                        // the toggle is on.
                        int y = self.toggles[idx] ? BattleScreen.checkImage.getHeight() / 2 : 0;
                        painter2.drawRegion(BattleScreen.checkImage, 0, y, BattleScreen.checkImage.getWidth(), BattleScreen.checkImage.getHeight() / 2, 0, self.keyRowPos[idx][0], self.keyRowPos[idx][1] + 5, Painter.FLAG_2 | Painter.FLAG_1);
                    }

                    // Rows 2 and 4 are sliders for brightness and volume. Each has a bar, an
                    // outline, a left button (frame 0), a right button (frame 1), a knob, and
                    // value times 10 as a percent, so 5 reads "50%".
                    self.drawRow(painter2, self.highlights[2], self.sideButtonPos[0][1] - 5);
                    self.drawRow(painter2, self.highlights[4], self.sideButtonPos[2][1] - 5);
                    painter2.setColor(-12772608);
                    painter2.drawRect(self.panelX + 10, self.sideButtonPos[0][1] - 5, self.panelWidth - 20, 10);
                    painter2.drawRect(self.panelX + 10, self.sideButtonPos[2][1] - 5, self.panelWidth - 20, 10);

                    self.drawIcon(painter2, 0, 0);
                    self.drawIcon(painter2, 1, 1);
                    self.drawIcon(painter2, 2, 0);
                    self.drawIcon(painter2, 3, 1);

                    self.drawSlider(painter2, self.brightness, self.sideButtonPos[0][1] - 4);
                    self.drawSlider(painter2, self.volume, self.sideButtonPos[2][1] - 4);

                    Fonts.normal.drawString(painter2, self.brightness * 10 + "%", self.panelX + self.panelWidth / 2, self.sideButtonPos[0][1] - 5, 2);
                    Fonts.normal.drawString(painter2, self.volume * 10 + "%", self.panelX + self.panelWidth / 2, self.sideButtonPos[2][1] - 5, 2);
                    break;
                }
                case 1:
                    drawSoundPanel(painter);
                    break;
                case 2:
                    drawBoardPanel(painter);
                    break;
                case 3:
                    drawSpeedPanel(painter);
                    break;
                default:
                    break;
            }
            // The close button only appears on pointer devices; keyboard users close with key 13
            // in navigate().
            if (MainCanvas.hasPointer) {
                modalItem.paint(painter);
            }
            // Tab outlines and labels are drawn after the contents so they stay on top. Each label
            // is centred 22 px into its cell.
            for (int i = 0; i < ButtonImages.tabLabels.length; i++) {
                painter.setColor(ChunkManager.borderColors[1]);
                painter.drawRect(panelX + i * cellWidth, panelY + 1, cellWidth - 1, 21);
                if (i != activeTab) {
                    Fonts.normal.drawString(painter, ButtonImages.tabLabels[i], panelX + i * cellWidth + 21 + 1, panelY + 7, 2);
                } else {
                    Fonts.highlight.drawString(painter, ButtonImages.tabLabels[i], panelX + i * cellWidth + 21 + 1, panelY + 7, 2);
                }
            }
        }
        super.render(painter);
    }

    /**
     * Ends the slide-out. Any selection other than index 4 closes the strip; index 4 is the item
     * with code 6, so running stays true while it opens the panel.
     */
    public final void resetSelection() {
        if (selectedIndex != 4) {
            scrolling = false;
            closeMenu();
            MainCanvas.clearFrameInput();
        }
        MenuItem item;
        // A pick deferred by tick() is activated here, after the strip has left the screen.
        if (pendingSelect && selectedIndex >= 0 && (item = (MenuItem) items.get(selectedIndex)) != null) {
            MainCanvas.clearFrameInput();
            item.activate();
        }
    }

    /**
     * Reads one byte per flag, where 1 means on, in the format tick() saves. bytes must be at
     * least soundOn.length long.
     */
    public static void loadSoundState(byte[] bytes) {
        for (int i = 0; i < soundOn.length; i++) {
            soundOn[i] = bytes[i] == 1;
        }
    }

    /**
     * Order matters: fling, then spring, then the panel (which returns early while it is open),
     * then the strip slide, then delayed picks. A pick therefore cannot fire while the panel or
     * the animation is active.
     */
    public final void tick() {
        tickCount++;
        MenuScreen self = this;
        if (momentum != 0 && !self.dragging) {
            // While inside the bounds, scrollTarget tracks the fling directly. At an end it is
            // left to the spring below.
            if ((scrollX += self.momentum / 100) < 0) {
                scrollX = 0;
            } else if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            } else {
                scrollTarget = scrollX;
            }
            self.momentum = self.momentum * 9 / 10;
            if (self.momentum < 100 && self.momentum > -100) {
                self.momentum = 0;
            }
        }
        if (scrollTarget != scrollX && !self.dragging) {
            // Moves scrollTarget a quarter of the gap per tick. A gap of 20 gives 80 / 16 = 5 px;
            // a gap of 1 accumulates 4 per tick and moves 1 px every fourth tick.
            self.springDelta = scrollX - scrollTarget << 2;
            self.springAccum += self.springDelta;
            scrollTarget += self.springAccum >> 4;
            self.springAccum &= 0xf;
        }
        // This sound-tab pointer handling runs while the settings panel is open on that tab.
        // A tap on the close button is consumed here before the list sees it.
        if (menuOpen && activeTab == 1 && MainCanvas.hasPointer) {
            if (MainCanvas.pointerClicked[0] && updateLabel(modalItem)) {
                MainCanvas.pointerDragged[0] = false;
                modalItem.activate();
                return;
            }
            // The selection state is read before tick() advances the list, so it reflects this
            // frame's tap.
            boolean tapped = pointerA.update().selected;
            pointerA.tick();
            if (MainCanvas.pointerClicked[0]) {
                // only a tap on a row of the list toggles it: not a tap elsewhere, nor below the rows
                if (tapped && pointerA.snapIndex != -1 && pointerA.snapIndex < soundOn.length && !pointerA.settled) {
                    soundOn[pointerA.snapIndex] = !soundOn[pointerA.snapIndex];
                    // Stores one byte per flag, 1 or 0, the format loadSoundState reads. A storage
                    // failure is rethrown unchecked.
                    try {
                        String key = RmsStore.soundKey;
                        byte[] bytes = new byte[soundOn.length];
                        for (int i = 0; i < soundOn.length; i++) {
                            bytes[i] = (byte) (soundOn[i] ? 1 : 0);
                        }
                        RmsStore.save(key, bytes);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            // This pointer-only tab switch uses fixed 40 px cells starting 1 px into the panel.
            for (int i = 0; i < ButtonImages.tabLabels.length; i++) {
                if (MainCanvas.pointerClicked[0] && i != activeTab && MainCanvas.isPointerIn(panelX + i * 40 + 1, panelY + 1, 40, 21, 0)) {
                    activeTab = i;
                }
            }
        }
        // Every branch of the switch below returns, so while the panel is open the strip animation
        // and pending picks are frozen.
        if (menuOpen) {
            pointerB.update();
            pointerB.tick();
            if (activeTab == 2 && pointerB.snapIndex != -1 && selectedSub != -1) {
                int i = 0;
                for (int j = 0; j < BattleScreen.buildingList.size(); j++) {
                    BuildingData building;
                    CacheEntry entry;
                    if ((building = (BuildingData) BattleScreen.buildingList.get(j)) != null
                            && building.status == 1
                            && BaseSprite.activeFlags[j] >= 0
                            && (entry = ImageCache.getEntry((short) (building.id + ChunkManager.skillIconBase))) != null
                            && entry.image != null) {
                        // pointerB.snapIndex counts only the buildings drawBoardPanel lists, so i runs over
                        // those entries while j stays the index in buildingList. Both counts must
                        // skip the same entries as the drawing loop in drawBoardPanel, or a tap
                        // picks a different building than the one shown.
                        if (i == pointerB.snapIndex) {
                            // Tapping the building already in the selected slot empties the slot.
                            // Otherwise the building is assigned, unless another slot already
                            // holds that id, so no building appears twice.
                            if (boardSlots[selectedSub][0] != -1 && boardSlots[selectedSub][1] == building.id) {
                                if (boardSlots[selectedSub][1] == building.id) {
                                    boardSlots[selectedSub][0] = -1;
                                    boardSlots[selectedSub][1] = -1;
                                    RmsStore.saveBoard();
                                }
                            } else {
                                int k = 0;
                                for (int m2 = 0; m2 < boardSlots.length; m2++) {
                                    if (boardSlots[m2][1] == building.id) {
                                        k = 1;
                                        break;
                                    }
                                }
                                if (k == 0) {
                                    boardSlots[selectedSub][0] = j;
                                    boardSlots[selectedSub][1] = building.id;
                                    // Stores the stat for the building's level, taken as its
                                    // activeFlags entry minus 1.
                                    boardSlots[selectedSub][3] = building.statForLevel(BaseSprite.activeFlags[j] - 1);
                                    RmsStore.saveBoard();
                                }
                            }
                            // Cleared so that one tap makes one change, rather than repeating each
                            // tick.
                            pointerB.snapIndex = -1;
                            break;
                        }
                        i++;
                    }
                }
            }
            MenuScreen menu = this;
            // A tap on the close button activates code 1000, which closes the panel.
            if (updateLabel(menu.modalItem)) {
                MainCanvas.pointerDragged[0] = false;
                if (menu.modalItem != null) {
                    menu.modalItem.activate();
                }
            }
            // Keyboard devices still need pointerA advanced so that centerOn from navigate() takes
            // effect.
            if (activeTab == 1 && !MainCanvas.hasPointer) {
                menu.pointerA.update();
                menu.pointerA.tick();
            }
            for (int i = 0; i < ButtonImages.tabLabels.length; i++) {
                if (MainCanvas.pointerClicked[0] && i != activeTab && MainCanvas.isPointerIn(menu.panelX + i * menu.cellWidth + 1, menu.panelY + 1, menu.cellWidth, 21, 0)) {
                    activeTab = i;
                }
            }
            switch (activeTab) {
                case 0:
                    // Row hit boxes are 20 px tall, panelWidth - 20 wide, and start 10 px left of
                    // and above the row point. Only rows 0, 1 and 3 are saved, each to its own
                    // key.
                    for (int i = 0; i < menu.keyRowPos.length; i++) {
                        if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(menu.keyRowPos[i][0] - 10, menu.keyRowPos[i][1] - 10, menu.panelWidth - 20, 20, 0)) {
                            boolean[] toggles2 = menu.toggles;
                            toggles2[i] = !toggles2[i];
                            if (i == 0) {
                                RmsStore.saveInt(RmsStore.firstToggleKey, menu.toggles[i] ? 1 : 0);
                            }
                            if (i == 1) {
                                RmsStore.saveInt(RmsStore.secondToggleKey, menu.toggles[i] ? 1 : 0);
                            }
                            if (i == 3) {
                                RmsStore.saveInt(RmsStore.fourthToggleKey, menu.toggles[i] ? 1 : 0);
                            }
                        }
                    }
                    // Side buttons are 20 px squares centred on sideButtonPos. 0 and 1 step
                    // brightness, 2 and 3 step volume, and any of them saves both values.
                    for (int i = 0; i < menu.sideButtonPos.length; i++) {
                        if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(menu.sideButtonPos[i][0] - 10, menu.sideButtonPos[i][1] - 10, 20, 20, 0)) {
                            if (i == 0) {
                                menu.brightness = menu.brightness - 1 <= 1 ? 1 : menu.brightness - 1;
                            }
                            if (i == 1) {
                                menu.brightness = menu.brightness + 1 >= 9 ? 9 : menu.brightness + 1;
                            }
                            if (i == 2) {
                                menu.volume = menu.volume - 1 <= 1 ? 1 : menu.volume - 1;
                            }
                            if (i == 3) {
                                menu.volume = menu.volume + 1 >= 9 ? 9 : menu.volume + 1;
                            }
                            RmsStore.saveInt(RmsStore.brightnessKey, menu.brightness);
                            RmsStore.saveInt(RmsStore.volumeKey, menu.volume);
                        }
                    }
                    return;
                case 1:
                    return;
                case 2:
                    // Steps blinkFrame through 0, 1, 2 on every second frame while the building
                    // tab is shown.
                    if (MainCanvas.frameCounter % 2 == 0) {
                        GameState.getInstance().blinkFrame++;
                        if (GameState.getInstance().blinkFrame > 2) {
                            GameState.getInstance().blinkFrame = 0;
                        }
                    }
                    for (int i = 0; i < menu.boardSlotPos.length; i++) {
                        // A tap within 15 px of a slot centre selects it as the target for the
                        // building strip.
                        if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(menu.boardSlotPos[i][0] - 15, menu.boardSlotPos[i][1] - 15, 30, 30, 0)) {
                            menu.selectedSub = i;
                        }
                    }
                    return;
                case 3:
                    // Only the right-hand pair of buttons, 2 and 3, changes speed, but a tap on
                    // any button saves it.
                    for (int i = 0; i < menu.sideButtonPos.length; i++) {
                        if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(menu.sideButtonPos[i][0] - 10, menu.sideButtonPos[i][1] - 10, 20, 20, 0)) {
                            if (i == 2) {
                                speed = speed - 1 <= 1 ? 1 : speed - 1;
                            }
                            if (i == 3) {
                                speed = speed + 1 >= 9 ? 9 : speed + 1;
                            }
                            RmsStore.saveInt(RmsStore.speedKey, speed);
                        }
                    }
                    if (MainCanvas.pointerClicked[0]) {
                        // Row taps flip the matching soundToggles entry, which drawSpeedPanel
                        // shows as a check.
                        for (int i = 0; i < menu.speedRowPos.length; i++) {
                            if (MainCanvas.pointerClicked[0] && MainCanvas.isPointerIn(menu.speedRowPos[i][0] - 10, menu.speedRowPos[i][1] - 10, menu.panelWidth - 20, 20, 0)) {
                                boolean[] toggles3 = menu.soundToggles;
                                toggles3[i] = !toggles3[i];
                                // Turning flag 1 off stops music, and turning it back on calls
                                // replayMapMusic. Every change is flushed to storage.
                                if (i == 1) {
                                    if (!menu.soundToggles[i]) {
                                        SoundManager.stopMusic();
                                    }
                                    if (menu.soundToggles[i]) {
                                        BattleScreen.replayMapMusic();
                                    }
                                }
                                RmsStore.closeStore();
                            }
                        }
                    }
                    return;
                default:
                    return;
            }
        }
        // Slide-in: each icon moves half its remaining distance, at least 1 px. Going from 320 to
        // 281 it steps 19, 10, 5, 2, 1, 1, 1, with icon i starting i ticks after icon 0.
        if (!scrolling) {
            frameCounter++;
            for (int i = 0; i < itemOffsets.length; i++) {
                if (itemOffsets[i] > bottomY2) {
                    int j;
                    if ((j = itemOffsets[i] - bottomY2 >> 1) <= 0) {
                        j = 1;
                    }
                    if (frameCounter > i) {
                        itemOffsets[i] -= j;
                    }
                }
            }
            int[] arr = itemOffsets;
            if (arr[arr.length - 1] <= bottomY2) {
                frameCounter = 0;
            }
        } else {
            // Slide-out moves half the remaining distance plus 2: from 281 on a 320 px screen it
            // steps 21, 11, 5, 3, so the icon passes the edge in four ticks.
            frameCounter++;
            for (int i = 0; i < itemOffsets.length; i++) {
                if (itemOffsets[i] < MainCanvas.screenHeight) {
                    int j;
                    if ((j = (MainCanvas.screenHeight - itemOffsets[i] >> 1) + 2) <= 0) {
                        j = 1;
                    }
                    if (frameCounter > i) {
                        itemOffsets[i] += j;
                    }
                }
            }
            int[] arr = itemOffsets;
            // When the last icon is off screen and no panel is open, resetSelection() closes the
            // strip or runs the deferred pick.
            if (arr[arr.length - 1] >= MainCanvas.screenHeight) {
                frameCounter = 0;
                if (!menuOpen) {
                    resetSelection();
                }
            }
        }
        // Halves each tick, so 50 goes to 25, 12, 6, 3, 1 and then 0.
        if (scrollVelocity != 0) {
            scrollVelocity >>= 1;
            if (scrollVelocity < 0) {
                scrollVelocity = 0;
            }
        }
        if (isScrollBlocked()) {
            return;
        }
        if (nextAction > 0) {
            nextAction--;
            if (nextAction == 0) {
                // The first pick of an unvisited item slides the strip out and activates it
                // afterwards; a visited item activates in place.
                if (selectedIndex >= 0 && !visited[selectedIndex]) {
                    scrolling = true;
                    pendingSelect = true;
                } else {
                    MenuScreen screen = this;
                    if (screen.selectedIndex >= 0) {
                        boolean closingFlag = screen.closing;
                        MenuItem item;
                        if ((item = (MenuItem) screen.items.get(screen.selectedIndex)) != null) {
                            item.activate();
                        }
                    }
                }
            }
        }
        super.update();
    }

    /**
     * Runs the action for an item's code after a click sound. Every path through the switch ends
     * by clearing selectedIndex.
     */
    public final void handleCommand(int code, Object arg) {
        SoundManager.playSfx(26, SoundManager.musicVolume);
        switch (code) {
            case 0:
                // With no entries this shows a notice; otherwise it opens the inbox over the main
                // menu. bombCount is reset either way.
                if (app.command.MenuScreen.entries.size() == 0) {
                    MainCanvas.addNotice(ButtonImages.noEntriesMessage, (byte) 0);
                } else if (MainCanvas.inbox != null) {
                    MainCanvas.inbox.onEnter();
                    MainCanvas.inbox.attachTo(MainCanvas.mainMenu);
                }
                BattleScreen.bombCount = 0;
                break;
            case 1: {
                // Builds a read-only popup of info lines; each line uses the popup as its listener
                // with code -1.
                ObjectList list = new ObjectList();
                for (int i = 0; i < ButtonImages.infoLines.length; i++) {
                    list.add(new MenuItem(ButtonImages.infoLines[i], MainCanvas.popup, -1));
                }
                MainCanvas.popup.init(list, 1, ButtonImages.flagLabel);
                break;
            }
            case 2:
                // A pkMode of -1 asks for confirmation first. The confirm item sends command 30.
                if (((Player2) BattleScreen.player).pkMode == -1) {
                    MainCanvas.showConfirmButton(ButtonImages.confirmPrompt, new MenuItem(ButtonImages.confirmLabel, this, 30));
                    break;
                }
                // Without the confirmation case, a byte -1 is sent straight away.
                PacketSender.getInstance().sendByte((byte) -1);
                break;
            case 3:
                GameState.getInstance().attachTo(MainCanvas.mainMenu);
                GameState.getInstance().show();
                break;
            case 4:
                PacketSender.getInstance().sendStringOnly((byte) 4, "");
                break;
            case 5:
                // Switches the camera mode and sends a cancel packet.
                MainCanvas.mainMenu.cameraMode = 2;
                PacketSender.getInstance().sendCancel();
                break;
            case 6:
                // Opens the panel on tab 0. cellWidth must be set here, before renderMenu or tick
                // use it for tab cells.
                menuOpen = true;
                activeTab = 0;
                cellWidth = panelWidth / 4;
                break;
            case 8: {
                // Logout path: closes the dialog and connection, clears game state and queues,
                // then shows the login screen.
                MainCanvas.clearDialog();
                ConnectionManager connection;
                (connection = ConnectionManager.getInstance()).close();
                BattleScreen battle = MainCanvas.mainMenu;
                BattleScreen.clearAll();
                BattleScreen.clearQueues();
                LoginScreen.getInstance().show();
                break;
            }
            case 9:
                // A player whose fullHp is -1 gets an unavailable notice instead of a party
                // request.
                if (BattleScreen.player.fullHp != -1) {
                    MainCanvas.mainMenu.cameraMode = 2;
                    PacketSender.getInstance().sendParty((byte) 0, (short) -1, (short) -1, "");
                    break;
                } else {
                    MainCanvas.addNotice(ButtonImages.unavailableMessage, (byte) 0);
                    break;
                }
            case 10: {
                // Opens and registers the chat box on the main battle screen.
                MainCanvas.mainMenu.chatOpen = true;
                MainCanvas.mainMenu.chatBox.register();
                boolean paused = GameUtils.paused;
                break;
            }
            case 12: {
                BattleScreen battle = MainCanvas.mainMenu;
                battle.isPathDrawn = !battle.isPathDrawn;
                break;
            }
            case 13:
                // The confirm item carries code 14, so the switch below runs only after the user
                // confirms.
                MainCanvas.showConfirmButton(ButtonImages.modeSwitchPrompt, new MenuItem(ButtonImages.modeSwitchLabel, this, 14));
                break;
            case 14:
                // Flips mode between 1 and 2, saves settings, closes storage and exits the
                // application.
                GameCanvas.mode = GameCanvas.mode == 1 ? (byte) 2 : (byte) 1;
                RmsStore.saveSettings();
                RmsStore.closeStore();
                MainCanvas.clearDialog();
                GameMidlet.exitApp();
                break;
            case 15:
                // Needs a last attack id and a names list. Pointer devices send the request
                // directly; others pick from a popup whose entries carry code 6 for the popup's
                // own listener.
                if (((Player2) BattleScreen.player).lastAttackId != -1 && PlayerUnit.names != null) {
                    if (MainCanvas.hasPointer) {
                        PacketSender.getInstance().sendByteInt((byte) -1, -1);
                        break;
                    }
                    ObjectList list = new ObjectList();
                    for (int i = 0; i < PlayerUnit.names.length; i++) {
                        list.add(new MenuItem(PlayerUnit.names[i], MainCanvas.popup, 6));
                    }
                    MainCanvas.popup.init(list, 0, ButtonImages.formationLabel);
                    break;
                }
                MainCanvas.showOk(ButtonImages.noNamesMessage);
                break;
            case 16: {
                GameUtils.isNetworkReady();
                GameUtils.isSupported();
                PacketSender.getInstance().sendMenuChoice((short) 39, (byte) 0, (byte) 0);
                break;
            }
            case 30:
                // Reached from the confirm item of code 2; sends byte 0 and dismisses the dialog.
                PacketSender.getInstance().sendByte((byte) 0);
                MainCanvas.clearDialog();
                break;
            case 31:
                PacketSender.getInstance().sendMenuChoice((short) 55, (byte) 0, (byte) 4);
                break;
            case 1000: {
                // Closing the panel sends the index of each enabled sound flag in flagIndex, and sends
                // nothing if none are on.
                selectedIndex = -1;
                menuOpen = false;
                // Since selectedIndex is already -1, resetSelection() closes the strip and
                // activates nothing.
                resetSelection();
                ObjectList list = new ObjectList();
                for (int i = 0; i < soundOn.length; i++) {
                    if (soundOn[i]) {
                        MenuEntry item;
                        (item = new MenuEntry()).flagIndex = i;
                        list.add(item);
                    }
                }
                if (list.size() > 0) {
                    PacketSender.getInstance().sendList(0, list);
                }
                break;
            }
            default:
                break;
        }
        selectedIndex = -1;
    }

    public final void drawOverlay(Painter painter, int x, int y, int w, Object arg) {
    }

    /**
     * Fills a 10 px bar inset 9 px into the panel. When highlighted, it switches colour on three
     * of every four frames.
     */
    private void drawRow(Painter painter, boolean highlighted, int row) {
        painter.setColor(highlighted && MainCanvas.frameCounter % 4 != 0 ? -16777216 : -9751532);
        painter.fillRect(panelX + 9, row, panelWidth - 18, 10);
    }

    /**
     * iconC is a two-frame vertical strip; frame 0 is the top half and frame 1 the bottom half,
     * centred on the button position.
     */
    private void drawIcon(Painter painter, int idx, int frame) {
        int offset = frame * (BattleScreen.iconC.getHeight() / 2);
        painter.drawRegion(BattleScreen.iconC, 0, offset, BattleScreen.iconC.getWidth(), BattleScreen.iconC.getHeight() / 2, 0, sideButtonPos[idx][0], sideButtonPos[idx][1], Painter.FLAG_2 | Painter.FLAG_1);
    }

    /**
     * Knob x is panelX + 15 + 14 * value, since (180 - 40) / 10 is 14; value 5 places it at panelX
     * + 85.
     */
    private void drawSlider(Painter painter, int idx, int y) {
        int x = panelX + 20 + idx * ((panelWidth - 40) / 10) - 5;
        painter.setColor(-4347277);
        painter.fillRect(x, y, 10, 9);
    }

    private void drawSoundPanel(Painter painter) {
        MainCanvas.resetGraphics(painter);
        // The list is set up every frame from the current regionNames count, in 20 px rows, and
        // clipped to the panel below the tab bar.
        pointerA.setup(BattleScreen.regionNames.length, 20, panelX, panelY + 30, panelWidth, panelHeight - 30, true, 1);
        painter.setClipScaled(panelX, panelY + 30, panelWidth, panelHeight - 30);
        pointerA.drawOutline(painter, panelX, panelY + 30, panelWidth, panelHeight - 30);
        for (int i = 0; i < BattleScreen.regionNames.length; i++) {
            if (!MainCanvas.hasPointer) {
                // This condition reduces to selected and frameCounter % 4 != 0, a blink for the
                // keyboard cursor; pointer devices never highlight a row.
                if (soundSelected[i] && (!soundSelected[i] || MainCanvas.frameCounter % 4 != 0)) {
                    Fonts.highlight.drawString(painter, BattleScreen.regionNames[i], panelX + 25, panelY + 30 + i * 20, 0);
                } else {
                    Fonts.normal.drawString(painter, BattleScreen.regionNames[i], panelX + 25, panelY + 30 + i * 20, 0);
                }
            } else {
                Fonts.normal.drawString(painter, BattleScreen.regionNames[i], panelX + 25, panelY + 30 + i * 20, 0);
            }
            painter.drawRegion(BattleScreen.checkImage, 0, soundOn[i] ? BattleScreen.checkImage.getHeight() / 2 : 0, BattleScreen.checkImage.getWidth(), BattleScreen.checkImage.getHeight() / 2, 0, soundRowPos[0][0], soundRowPos[0][1] + i * 20, Painter.FLAG_2 | Painter.FLAG_1);
        }
        // Clearing the clip and graphics state afterwards lets the tab labels drawn later in
        // renderMenu appear outside the list area.
        Painter.initialize();
        MainCanvas.resetGraphics(painter);
    }

    /**
     * Shows soundToggles as checks next to speedPanelLabels. There can be at most four labels, the
     * size of speedSelected, and each row uses speedRowPos[i].
     */
    private void drawSpeedPanel(Painter painter) {
        for (int i = 0; i < ButtonImages.speedPanelLabels.length; i++) {
            if (speedSelected[i] && (!speedSelected[i] || MainCanvas.frameCounter % 4 != 0)) {
                Fonts.highlight.drawString(painter, ButtonImages.speedPanelLabels[i], panelX + 25, panelY + 30 + i * 20, 0);
            } else {
                Fonts.normal.drawString(painter, ButtonImages.speedPanelLabels[i], panelX + 25, panelY + 30 + i * 20, 0);
            }
            painter.drawRegion(BattleScreen.checkImage, 0, soundToggles[i] ? BattleScreen.checkImage.getHeight() / 2 : 0, BattleScreen.checkImage.getWidth(), BattleScreen.checkImage.getHeight() / 2, 0, speedRowPos[i][0], speedRowPos[i][1], Painter.FLAG_2 | Painter.FLAG_1);
        }
        drawRow(painter, highlights[4], sideButtonPos[2][1] - 5);
        painter.setColor(-12772608);
        painter.drawRect(panelX + 10, sideButtonPos[2][1] - 5, panelWidth - 20, 10);
        drawIcon(painter, 2, 0);
        drawIcon(painter, 3, 1);
        // Shows speed times 10 with the same knob formula as the tab 0 sliders.
        drawSlider(painter, speed, sideButtonPos[2][1] - 4);
        Fonts.normal.drawString(painter, new StringBuilder("Speed: ").append(speed * 10).toString(), panelX + panelWidth / 2,
                sideButtonPos[2][1] - 5, 2);
    }

    private void drawBoardPanel(Painter painter) {
        int halfH = Painter.imageHeight(BattleScreen.kImages[3]) / 2;
        int imgW = Painter.imageWidth(BattleScreen.kImages[3]);
        painter.setColor(-11262464);
        painter.drawRect(panelX + 19, panelY + panelHeight - 30 - 11, panelWidth - 39, 38);
        painter.setColor(-15850710);
        painter.fillRect(panelX + 20, panelY + panelHeight - 30 - 10, panelWidth - 40, 38);

        // Draws the three target slots at the same x formula as boardSlotPos. The selected slot
        // gets a cursor first, so the frame image draws over it.
        for (int i = 0; i < 3; i++) {
            if (i == selectedSub) {
                GameState.getInstance();
                GameState.drawCursor(painter, boardSlotPos[i][0], boardSlotPos[i][1], 1, true);
            }

            painter.drawRegion(BattleScreen.kImages[3], 0, halfH, imgW, halfH, 0,
                    panelX + (panelWidth - 90) / 4 * (i + 1) + 30 / 2 + 30 * (i % 3),
                    panelY + 30 / 2 + 30, 3);

            // A slot shows an icon only if its stored index still points at a building with a
            // non-negative activeFlags entry and a cached image.
            for (int j = 0; j < BattleScreen.buildingList.size(); j++) {
                BuildingData building;
                CacheEntry entry;

                if ((building = (BuildingData) BattleScreen.buildingList.get(j)) != null
                        && j == boardSlots[i][0]
                        && BaseSprite.activeFlags[boardSlots[i][0]] >= 0
                        && (entry = ImageCache.getEntry((short) (building.id + ChunkManager.skillIconBase))) != null
                        && entry.image != null) {
                    painter.drawImage(entry.image, panelX + (panelWidth - 90) / 4 * (i + 1) + 30 / 2 + 30 * (i % 3), panelY + 30 / 2 + 30, 3);
                }
            }
        }

        int k = 0;
        // The building strip sits in a 40 px area at the panel bottom, with entries 35 px apart.
        pointerB.setup(2, 35, panelX + 20, panelY + panelHeight - 30 - 10, panelWidth - 40, 40, false, 1);
        painter.setClipScaled(panelX + 20, panelY + panelHeight - 30 - 10, panelWidth - 40, 40);
        pointerB.drawOutline(painter, panelX + 20, panelY + panelHeight - 30 - 10, panelWidth - 40, 40);

        for (int j = 0; j < BattleScreen.buildingList.size(); j++) {
            BuildingData building;
            CacheEntry entry;

            // Lists each building with a cached icon, status 1 and a non-negative activeFlags
            // entry. k counts only listed entries, matching the index tick() compares with
            // pointerB.snapIndex.
            if ((entry = ImageCache.getEntry((short) ((building = (BuildingData) BattleScreen.buildingList.get(j)).id + ChunkManager.skillIconBase))) != null
                    && entry.image != null
                    && building.status == 1
                    && BaseSprite.activeFlags[j] >= 0) {
                int shift = 0;
                // wobble offsets for the highlighted entry
                int[] offsets;
                (offsets = new int[8])[0] = -2;
                offsets[1] = -1;
                offsets[3] = 1;
                offsets[4] = 2;
                offsets[5] = 1;
                offsets[7] = -1;
                int[] offsets1 = offsets;

                if (k == pointerB.snapIndex) {
                    shift = offsets1[MainCanvas.frameCounter % 8];
                }

                // Entry k is centred at panelX + 20 + 35(k + 1) - 15, so the first is at panelX +
                // 40 and the next at panelX + 75.
                painter.drawRegion(BattleScreen.kImages[3], 0, halfH, imgW, halfH, 0,
                        panelX + 20 + 35 * (k + 1) - 30 / 2 + shift,
                        panelY + panelHeight - 30 / 2 - 5, 3);
                painter.drawImage(entry.image, panelX + 20 + 35 * (k + 1) - 30 / 2 + shift,
                        panelY + panelHeight - 30 / 2 - 5, 3);

                k++;
            }
        }

        Painter.initialize();
        MainCanvas.resetGraphics(painter);
    }

    /**
     * Keyboard control of the open panel. Key 13 closes it; 4 and 6 change tab (clamped, not
     * wrapped) until the cursor enters the rows; 2 and 8 move through rows; then each tab applies
     * its own keys.
     */
    private void navigate() {
        if (MainCanvas.keyDown[13]) {
            modalItem.activate();
        }
        int moved = 0;
        if (!choosing) {
            if (MainCanvas.keyDown[4]) {
                activeTab = activeTab - 1 < 0 ? 0 : activeTab - 1;
                moved = 1;
            }
            if (MainCanvas.keyDown[6]) {
                activeTab = activeTab + 1 > ButtonImages.tabLabels.length - 1 ? ButtonImages.tabLabels.length - 1 : activeTab + 1;
                moved = 1;
            }
        }
        // Moving up past row 0 sets selectedSub to -1 and returns the cursor to the tab bar, which
        // unlocks tab switching.
        if (MainCanvas.keyDown[2] && activeTab != 2) {
            if (selectedSub >= 0) {
                selectedSub--;
            }
            if (selectedSub == -1) {
                choosing = false;
                highlights[0] = false;
                soundSelected[0] = false;
            }
            if (activeTab == 1) {
                if (selectedSub != -1) {
                    pointerA.centerOn(selectedSub * 20);
                }
            }
            moved = 1;
        }
        // On tab 2, down only enters the slots from the tab bar; inside, left and right choose the
        // slot.
        if (MainCanvas.keyDown[8] && (activeTab != 2 || activeTab == 2 && selectedSub == -1)) {
            selectedSub++;
            if (activeTab == 1) {
                // The sound list wraps from its last row back to 0. centerOn keeps the 20 px row
                // in view.
                if (selectedSub > soundOn.length - 1) {
                    selectedSub = 0;
                }
                pointerA.centerOn(selectedSub * 20);
            }
            if (selectedSub >= 0) {
                choosing = true;
            }
            moved = 1;
        }
        if (choosing) {
            switch (activeTab) {
                case 0:
                    // Clamps to the last of the six rows; highlights are cleared and the current
                    // row set, so exactly one is lit.
                    if (selectedSub > highlights.length - 1) {
                        selectedSub = highlights.length - 1;
                    }
                    if (moved != 0) {
                        for (int i = 0; i < highlights.length; i++) {
                            highlights[i] = false;
                        }
                    }
                    highlights[selectedSub] = true;
                    // The brightness slider only responds while toggle 1 is on, and the volume
                    // slider only while toggle 3 is on.
                    if (highlights[2] && toggles[1]) {
                        if (MainCanvas.keyDown[4]) {
                            brightness = brightness - 1 <= 1 ? 1 : brightness - 1;
                        }
                        if (MainCanvas.keyDown[6]) {
                            brightness = brightness + 1 >= 9 ? 9 : brightness + 1;
                        }
                    }
                    if (highlights[4] && toggles[3]) {
                        if (MainCanvas.keyDown[4]) {
                            volume = volume - 1 <= 1 ? 1 : volume - 1;
                        }
                        if (MainCanvas.keyDown[6]) {
                            volume = volume + 1 >= 9 ? 9 : volume + 1;
                        }
                    }
                    if (MainCanvas.keyDown[5]) {
                        if (highlights[0]) {
                            toggles[0] = !toggles[0];
                        }
                        if (highlights[1]) {
                            toggles[1] = !toggles[1];
                        }
                        if (highlights[3]) {
                            toggles[3] = !toggles[3];
                        }
                        if (highlights[5]) {
                            toggles[5] = !toggles[5];
                        }
                        // saved as a tap on the row saves them
                        RmsStore.saveInt(RmsStore.firstToggleKey, toggles[0] ? 1 : 0);
                        RmsStore.saveInt(RmsStore.secondToggleKey, toggles[1] ? 1 : 0);
                        RmsStore.saveInt(RmsStore.fourthToggleKey, toggles[3] ? 1 : 0);
                    }
                    break;
                case 1:
                    // Clamps the cursor to the sound list; key 5 flips the flag under it.
                    if (selectedSub > soundSelected.length - 1) {
                        selectedSub = soundSelected.length - 1;
                    }
                    if (moved != 0) {
                        for (int i = 0; i < soundSelected.length; i++) {
                            soundSelected[i] = false;
                        }
                        soundSelected[selectedSub] = true;
                    }
                    if (MainCanvas.keyDown[5]) {
                        if (selectedSub >= 0) {
                            if (soundOn[selectedSub]) {
                                soundOn[selectedSub] = false;
                            } else {
                                soundOn[selectedSub] = true;
                            }
                        }
                    }
                    break;
                case 2:
                    // Left and right pick among the three slots until fire locks the choice. After
                    // that they step pointerB.snapIndex through the available buildings, starting
                    // at 0.
                    if (MainCanvas.keyDown[6] && !keyLocked) {
                        selectedSub = selectedSub + 1 > 2 ? 2 : selectedSub + 1;
                    }
                    if (MainCanvas.keyDown[4] && !keyLocked) {
                        selectedSub = selectedSub - 1 < 0 ? 0 : selectedSub - 1;
                    }
                    if (MainCanvas.keyDown[5]) {
                        keyLocked = !keyLocked;
                        pointerB.snapIndex = keyLocked ? 0 : -1;
                    }
                    if (keyLocked) {
                        if (MainCanvas.keyDown[6]) {
                            pointerB.snapIndex++;
                        }
                        if (MainCanvas.keyDown[4]) {
                            pointerB.snapIndex--;
                        }
                    }
                    if (MainCanvas.keyDown[2]) {
                        selectedSub = -1;
                        choosing = false;
                    }
                    break;
                case 3:
                    // Clamps the cursor to the four highlightable rows. Fire flips the matching
                    // toggle; flag 1 also stops or restarts the music, as a tap does in tick().
                    if (selectedSub > speedSelected.length - 1) {
                        selectedSub = speedSelected.length - 1;
                    }
                    if (moved != 0) {
                        for (int i = 0; i < speedSelected.length; i++) {
                            speedSelected[i] = false;
                        }
                        speedSelected[selectedSub] = true;
                    }
                    if (MainCanvas.keyDown[5]) {
                        soundToggles[selectedSub] = !soundToggles[selectedSub];
                        if (selectedSub == 1) {
                            if (!soundToggles[selectedSub]) {
                                SoundManager.stopMusic();
                            }
                            if (soundToggles[selectedSub]) {
                                BattleScreen.replayMapMusic();
                            }
                        }
                        RmsStore.closeStore();
                    }
                    break;
                default:
                    break;
            }
        }
        // Consumes this frame's pointer and key state so one key press changes one step.
        MainCanvas.resetPointers();
        MainCanvas.clearKeysHeld();
    }
}
