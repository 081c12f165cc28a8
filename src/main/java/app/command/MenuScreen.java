/*
 * Shows a scrollable popup list of pending ActionCommand entries over a parent screen and acts on
 * the chosen entry. The lists are static, so entries added through addEntry stay shared after the
 * screen closes, and entries flagged done are pruned lazily by onEnter, update and findEntry.
 * attachTo stores the parent and shows the screen, onEnter computes the box geometry and builds
 * the bottom buttons, render and update run each frame, and moveFocus handles keys. applyEntry
 * dispatches on an entry's count field to chat, confirm or choice dialogs, and the yes/no answers
 * return through handleCommand.
 */
package app.command;

import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.map.SoundManager;

import app.chat.ChatScreen;
import app.chat.ChunkManager;

import app.game.BaseScreen;
import app.game.BattleScreen;
import app.game.MenuEntry;
import app.game.FontRenderer;
import app.game.GameScene;

import app.packet.PacketSender;

import app.ui.Fonts;

import com.code.main.MainCanvas;

import game.net.handler.ButtonImages;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.ScrollState;
import game.net.handler.SmoothValue;

public final class MenuScreen extends BaseScreen
        implements CommandListener {

    /* static data */
    public static ObjectList entries = new ObjectList((byte) 0);
    /**
     * Copies of added entries, matched by name and type, that are never pruned here; addEntry
     * fills it and refreshes the message of type 0 copies.
     */
    public static ObjectList cachedEntries = new ObjectList((byte) 0);
    /**
     * Buttons along the bottom of the box; rebuildMenu and moveFocus rebuild it, and update and
     * render walk it each frame.
     */
    private static ObjectList menuButtons = new ObjectList((byte) 0);

    /* layout */
    private int width;
    private int height;
    private int x;
    private int y;
    private int columns;
    private int rows;
    /**
     * Pixel height of one list row; the touch scroller is set up with the same 34.
     */
    public int rowHeight;
    /**
     * Number of rows drawn at once, two more than fit in the box so rows at the edges still show
     * while scrolling.
     */
    public int visibleRows;
    /**
     * Start of the half-open range [firstVisibleIndex, lastVisibleIndex) of entries that render
     * draws; lastVisibleIndex never exceeds entries.size().
     */
    public int firstVisibleIndex;
    public int lastVisibleIndex;
    /**
     * Extra offset in the scroll target of moveFocus: one and a half item widths with keys, zero
     * with a pointer.
     */
    private int scrollMargin;
    private int firstButtonX;
    private int buttonGap;
    private ScrollState touchScroller;

    /* selection */
    public int selectedIndex;
    private int selectedButtonIndex;
    /**
     * Counts 0 to 19 in update; ticks 11 to 19 switch the row icons to their second frame.
     */
    private int animationTick;

    /* scroll position */
    public SmoothValue scrollBar;

    /* menu item references */
    private MenuItem topButton;
    private MenuItem bottomButton;
    private MenuItem closeButton;

    /**
     * Drawn beneath this screen, updated while this screen is current, and shown again on close.
     */
    private BaseScreen parentScreen;

    public MenuScreen() {
        this.touchScroller = new ScrollState();
        this.scrollBar = new SmoothValue();
        this.topButton = new MenuItem(ButtonImages.upArrow, this, 2, 0, 0);
        this.bottomButton = new MenuItem(ButtonImages.downArrow, this, 2, 0, 0);
        this.rowHeight = 34;
        // Integer division comes first: a 176-pixel screen gives 44 * 3 = 132, and a 320-pixel
        // screen gives 240, which the cap below cuts to 180.
        this.width = MainCanvas.screenWidth / 4 * 3;
        if (this.width > 180) {
            this.width = 180;
        }
    }

    public final void show() {
        super.show();
        // Opening the list clears the counter that addEntry raises and applyEntry lowers.
        BattleScreen.pendingRequests = 0;
    }

    /**
     * Must run before the screen is drawn or updated, since render and update use the parent.
     */
    public final void attachTo(BaseScreen screen) {
        this.parentScreen = screen;
        this.show();
    }

    public final void onEnter() {
        ActionCommand cmd;
        int i;
        // Stepping i back after a removal keeps the next element, which slides into slot i, from
        // being skipped.
        for (i = 0; i < entries.size(); i++) {
            cmd = (ActionCommand) entries.get(i);
            if (cmd.done) {
                entries.remove(cmd);
                i--;
            }
        }

        this.scrollMargin = (MenuItem.itemWidth * 3) / 2;
        if (MainCanvas.hasPointer) {
            this.scrollMargin = 0;
        }

        // Example with screenHeight 320 and fps 14: (160 - 24) / 34 + 1 = 5 rows, height = 5 * 34
        // + 24 = 194, and visibleRows becomes 7 after the next lines.
        this.visibleRows = (MainCanvas.screenHeight / 2
                - (10 + MainCanvas.fps))
                / this.rowHeight + 1;
        this.height = this.rowHeight * this.visibleRows
                + 10 + MainCanvas.fps;
        this.visibleRows += 2;

        this.firstVisibleIndex = 0;
        this.lastVisibleIndex = this.visibleRows;

        if (this.lastVisibleIndex > entries.size()) {
            this.lastVisibleIndex = entries.size();
        }

        // The box is centred horizontally on screenCenterX and vertically around scrollOffset.
        this.x = MainCanvas.screenCenterX - this.width / 2;
        this.y = MainCanvas.scrollOffset - this.height / 2
                - MainCanvas.fps / 2;

        this.columns = (this.width - 6) / 32;
        this.rows = (this.height - 6) / 32;

        this.closeButton = new MenuItem("\u0110\u00f3ng", this, 0);
        // Centres the close button under the box; itemHeight is used for horizontal size and
        // itemWidth for vertical, as in layoutButtons.
        this.closeButton.setOffset(this.x + this.width / 2
                - MenuItem.itemHeight / 2,
                this.y + this.height
                        + MenuItem.itemWidth - 3);

        this.rebuildMenu();
    }

    /**
     * Pointer devices get only a cancel button in the box's top-right corner. Key devices get a
     * select button (id 1) when the list is not empty, then cancel, laid out as a row that also
     * becomes the bottom label.
     */
    public void rebuildMenu() {
        menuButtons.items.removeAllElements();
        MenuItem btn = new MenuItem(
                ButtonImages.cancel, -1, this);
        if (MainCanvas.hasPointer) {
            btn.setOffset(this.x + this.width - 12,
                    this.y + 10);
            menuButtons.add(btn);
        } else {
            if (entries.size() > 0) {
                MenuItem selectBtn = new MenuItem(
                        ButtonImages.select, 1, this);
                menuButtons.add(selectBtn);
            }
            menuButtons.add(btn);
            this.layoutButtons(0);
            super.bottomLabel = btn;
        }
    }

    private void layoutButtons(int mode) {
        int btnCount;
        // Focus always returns to the first button, which the loop marks selected.
        this.selectedButtonIndex = 0;
        if (menuButtons.size() <= 0) {
            return;
        }
        btnCount = menuButtons.size();
        // One button sits at the box centre. Two or more use two columns split by a 20-pixel gap;
        // with itemHeight 30 the first is at centre - 25 and the second at centre + 25.
        if (btnCount == 1) {
            this.firstButtonX = this.x + this.width / 2;
            this.buttonGap = 0;
        } else {
            this.buttonGap = 20;
            this.firstButtonX = this.x + this.width / 2
                    - this.buttonGap / 2
                    - MenuItem.itemHeight / 2;
        }
        for (int i = 0; i < btnCount; i++) {
            MenuItem btn = (MenuItem) menuButtons.get(i);
            btn.selected = false;
            // A third button goes alone in a second row, at the box centre instead of in a column.
            if (btnCount == 3 && i == 2) {
                btn.setOffset(this.x + this.width / 2,
                        this.y + this.height
                         - MenuItem.itemWidth
                        - ((btnCount - 1) / 2)
                          * (MenuItem.itemWidth + 5)
                        + 7
                        + (i / 2)
                          * (MenuItem.itemWidth + 5));
            } else {
                // Even indices take the left column and odd ones the right; i / 2 picks the row,
                // each row being itemWidth + 5 pixels lower.
                int colOffset = (MenuItem.itemHeight
                        + this.buttonGap) * (i % 2);
                // Lifts the whole block by one row step for each full pair after the first button,
                // so the last row stays near the box bottom.
                int rowOffset = (btnCount - 1)
                        / 2
                        * (MenuItem.itemWidth + 5);
                btn.setOffset(
                        this.firstButtonX + colOffset,
                        this.y + this.height
                                 - MenuItem.itemWidth
                                - rowOffset
                                + 7
                                + (i / 2)
                                * (MenuItem.itemWidth + 5));
            }
            if (i == 0) {
                btn.selected = true;
            }
        }
    }

    public final void render(Painter g) {
        if (this.parentScreen != null) {
            // The parent is painted first so this box overlays it; when another screen is current,
            // only the parent is drawn.
            this.parentScreen.render(g);
        }
        if (MainCanvas.currentScreen != this) {
            return;
        }
        MainCanvas.resetGraphics(g);

        boolean savedPaused = GameUtils.paused;

        int boxX = this.x;
        int boxY = this.y + 24;
        int boxW = this.width;
        int boxH = this.height;

        String title = ButtonImages.titleText;

        ChunkManager.drawFramedBox(g, boxX, boxY,
                boxW, boxH,
                60, 60,
                BattleScreen.backgroundImages[0],
                false);
        g.setColor(-9751532);
        // A 28-pixel title band sits above boxY, outlined by three nested rectangles that each
        // shrink by 2 pixels.
        g.fillRect(boxX, boxY - 28, boxW, 28);
        for (int i = 0; i < 3; i++) {
            g.setColor(
                    ChunkManager.borderColors[i]);
            g.drawRect(
                    boxX + i,
                    boxY - 28 + i,
                    boxW - (i << 1),
                    28 - (i << 1));
        }
        // Four 8x8 corner pieces with different transform values, two on the list box and two on
        // the title band.
        g.drawRegion(
                BattleScreen.bdImages[1],
                0, 0, 8, 8, 7,
                boxX + boxW + 1,
                boxY + 1,
                Painter.FLAG_32
                        | Painter.FLAG_8);
        g.drawRegion(
                BattleScreen.bdImages[1],
                0, 0, 8, 8, 1,
                boxX, boxY + 1,
                Painter.FLAG_32
                        | Painter.FLAG_4);
        g.drawRegion(
                BattleScreen.bdImages[1],
                0, 0, 8, 8, 0,
                boxX, boxY - 28,
                Painter.FLAG_16
                        | Painter.FLAG_4);
        g.drawRegion(
                BattleScreen.bdImages[1],
                0, 0, 8, 8, 2,
                boxX + boxW + 1,
                boxY - 28,
                Painter.FLAG_16
                        | Painter.FLAG_8);

        FontRenderer font;

        // Seven 12-pixel tiles span 84 pixels centred on the box, from centre - 42 to centre + 42;
        // the end caps below sit at centre - 44 and centre + 44.
        for (int i = 0; i < 7; i++) {
            int pw;
            g.drawRegion(
                    BattleScreen.bdImages[5],
                    0, 25,
                    (pw = 12), 25, 0,
                    boxX + boxW / 2
                            - 12 * 7 / 2
                            + i * pw,
                    boxY - 16 + 2,
                    Painter.FLAG_2
                            | Painter.FLAG_4);
        }
        g.drawRegion(BattleScreen.bdImages[5],
                0, 0, 12, 25, 0,
                boxX + boxW / 2
                        - 44,
                boxY - 16 + 2,
                Painter.FLAG_2
                        | Painter.FLAG_4);
        g.drawRegion(BattleScreen.bdImages[5],
                0, 0, 12, 25, 2,
                boxX + boxW / 2
                        + 44,
                boxY - 16 + 2,
                Painter.FLAG_2
                        | Painter.FLAG_8);

        font = FontRenderer.defaultFont;
        font.drawText(g, title,
                boxX + boxW / 2,
                boxY - 21 + 2,
                2, false);

        // The scroller is set up again every frame, so a change in the entry count takes effect
        // right away.
        this.touchScroller.setup(entries.size(),
                34, this.x,
                this.y + 22, this.width,
                this.height,
                true, 1);
        // Clips row drawing to the list area below the title; the clip is dropped before the
        // buttons are painted.
        g.setClipScaled(this.x,
                this.y + 22, this.width,
                this.height);

        this.touchScroller.drawOutline(g,
                this.x, this.y + 22,
                this.width, this.height);
        int rowY;
        rowY = this.y + MainCanvas.fps + 3;
        if (entries.size() > 0) {
            // Drawn at selectedIndex rows below the first row's top, and skipped when nothing is
            // selected.
            if (this.selectedIndex >= 0) {
                ChunkManager.drawBar(g,
                        this.x + 5,
                        rowY - 2
                                + this.selectedIndex
                                        * this.rowHeight,
                        this.width - 8);
            }
            int textY = rowY
                    + this.rowHeight
                    * this.firstVisibleIndex;
            // The bounds check and null check guard against the list shrinking between the last
            // range update and this draw.
            for (int i = this.firstVisibleIndex; i < this.lastVisibleIndex; i++) {
                if ((i < 0)
                        || (i >= entries.size())) {
                    continue;
                }
                ActionCommand entry = (ActionCommand) entries
                        .get(i);
                if (entry == null) {
                    continue;
                }
                int eventType = 0;
                int offset = 0;
                // Picks the icon row from the entry's count: 0 gives 4, 1 gives 0, 4 gives 2, 2
                // gives 6, 5 gives 8, and any other value gives 0.
                if (entry.count == 0) {
                    eventType = 4;
                } else if (entry.count == 1) {
                    eventType = 0;
                } else if (entry.count == 4) {
                    eventType = 2;
                }
                if (entry.count == 2) {
                    eventType = 6;
                }
                if (entry.count == 5) {
                    eventType = 8;
                }
                if (this.animationTick > 10) {
                    offset = 1;
                }
                // Source y is (eventType + offset) * 22; count 2 at tick 15 reads (6 + 1) * 22 =
                // 154, the second frame of row 6.
                g.drawRegion(BattleScreen.eventImage,
                        0, eventType * 22 + offset * 22 * 1,
                        22, 22, 0,
                        this.x + 7 + 15,
                        textY + 3, 0);
                Fonts.titleFont.drawString(g,
                        entry.targetName,
                        this.x + 7 + 28
                                + 15,
                        textY + 1 + 3, 0);
                Fonts.smallFont.drawString(g,
                        entry.message,
                        this.x + 7 + 7
                                + 28 + 15,
                        textY + 13 + 3, 0);
                textY += this.rowHeight;
                // A one-pixel separator follows each row except the last.
                if (i < entries.size() - 1) {
                    g.setColor(-4100082);
                    g.fillRect(this.x + 5,
                            this.y
                                    + MainCanvas.fps
                                    + this.rowHeight
                                            * (i + 1),
                            this.width
                                    - 8, 1);
                }
            }
        } else {
            Fonts.smallFont.drawString(g,
                    ButtonImages.emptyText,
                    this.x + this.width / 2,
                    rowY + 3, 2);
        }
        // Resets the painter and graphics state so the buttons below are not cut by the list clip.
        Painter.initialize();
        MainCanvas.resetGraphics(g);
        if (menuButtons != null) {
            for (int i = 0; i < menuButtons
                    .size(); i++) {
                MenuItem itm = (MenuItem) menuButtons
                        .get(i);
                int paintX = itm.x;
                int paintY = itm.y;
                // Each button is drawn by its own listener, or by the main menu when it has none;
                // this class's drawOverlay draws nothing.
                if (itm.listener != null) {
                    itm.listener.drawOverlay(
                            g, itm.type,
                            paintX,
                            paintY,
                            itm.extra);
                } else {
                    MainCanvas.mainMenu
                            .drawOverlay(g,
                                    itm.type,
                                    paintX,
                                    paintY,
                                    itm.extra);
                }
            }
        }
        savedPaused = GameUtils.paused;
        // The title is drawn again at the top of the box only when sound is on and the list has
        // entries.
        if (GameUtils.soundEnabled && entries
                .size() > 0) {
            FontRenderer fnt;
            String labelText;
            fnt = FontRenderer
                    .defaultFont;
            labelText = ButtonImages.titleText;
            fnt.drawText(g, labelText,
                    this.x + this.width / 2,
                    this.y + 3 + 2, 2, false);
        }
        if (MainCanvas.hasPointer) {
            this.closeButton.paint(g);
        }
    }

    public final void update() {
        // Wraps at 20, so the icon frame flips every ten ticks.
        this.animationTick = (this.animationTick + 1) % 20;
        if (MainCanvas.currentScreen == this) {
            this.parentScreen.update();
        }
        if (MainCanvas.consumeKey(13)) {
            this.closeButton.activate();
        }
        if (this.closeButton != null) {
            boolean isTouching = false;
            if (MainCanvas.hasPointer) {
                // A tap on the close button clears the drag flag so the touch is not also handled
                // as a drag, then closes.
                if (this.updateLabel(this.closeButton)) {
                    isTouching = true;
                }
                if (isTouching) {
                    MainCanvas.pointerDragged[0] = false;
                    this.closeButton
                            .activate();
                }
            }
        }
        MenuScreen mnu = this;
        // A popup or box over the list takes the taps, as over the trade and the shop.
        if (!MainCanvas.popup.active && MainCanvas.activeDialog == null) {
        mnu.touchScroller
                .update();
        // A tap on a row selects it; a second tap on the row already selected applies that entry.
        // snapIndex -1 means the tap hit no row.
        if (MainCanvas.pointerClicked[0]
                && mnu.touchScroller.snapIndex != -1
                && !mnu.touchScroller.settled) {
            if (mnu.selectedIndex != mnu.touchScroller.snapIndex) {
                mnu.selectedIndex = mnu.touchScroller.snapIndex;
            } else {
                ActionCommand entry;
                entry = (ActionCommand) entries
                        .get(mnu.selectedIndex);
                mnu.applyEntry(false, entry);
            }
        }
        }
        // Ticks even while a popup or dialog blocks taps, so scrolling motion keeps running.
        mnu.touchScroller.tick();
        if (menuButtons != null) {
            for (int i = 0; i < menuButtons
                    .size(); i++) {
                MenuItem item = (MenuItem) menuButtons
                        .get(i);
                // The drag flag is cleared here too, so a button press does not also scroll the
                // list.
                if (this.updateLabel(
                        item)) {
                    MainCanvas.pointerDragged[0] = false;
                    if (item != null) {
                        item.activate();
                    }
                }
            }
        }
        int rowCount;
        // Taken before super.update so a scroll change during this frame is caught by the
        // comparison below.
        int prevScroll = this.scrollBar.yValue;
        super.update();
        rowCount = entries
                .size();
        for (int i = 0; i < entries
                .size(); i++) {
            ActionCommand cmd;

            cmd = (ActionCommand) entries
                    .get(i);
            if (cmd.done) {
                entries
                        .remove(cmd);
                i--;
            }
        }
        // Pulls an out-of-range selection back after pruning: -1 (nothing) on pointer devices and
        // the first row with keys.
        if (this.selectedIndex < 0
                || this.selectedIndex >= entries
                        .size()) {
            if (MainCanvas.hasPointer) {
                this.selectedIndex = -1;
            } else {
                this.selectedIndex = 0;
            }
        }
        // Example: yValue 100 gives first 100 / 34 = 2 and last 9; with 6 entries last drops to 6,
        // first to -1, which is then raised to 0.
        if (this.scrollBar.yValue != prevScroll
                || rowCount != entries
                        .size()) {
            this.firstVisibleIndex = this.scrollBar.yValue
                    / this.rowHeight;
            this.lastVisibleIndex = this.firstVisibleIndex
                    + this.visibleRows;
            if (this.lastVisibleIndex > entries
                    .size()) {
                this.lastVisibleIndex = entries
                        .size();
                this.firstVisibleIndex = this.lastVisibleIndex
                        - this.visibleRows;
            }
            if (this.firstVisibleIndex < 0) {
                this.firstVisibleIndex = 0;
            }
        }
    }

    public final void moveFocus() {
        int itemCount;
        super.moveFocus();
        if (entries.size() > 0) {
            // Key 2 moves the selection up and key 8 down, and each key is cleared after use;
            // clampIndex wraps from the top row to the last row and back.
            if (MainCanvas.consumeKey(2)) {
                this.selectedIndex--;
                MainCanvas.clearKey(2);
            } else if (MainCanvas.consumeKey(8)) {
                this.selectedIndex++;
                MainCanvas.clearKey(8);
            }
            this.selectedIndex = clampIndex(this.selectedIndex,
                    entries.size() - 1, true);
            this.scrollBar.xTarget = 0;
            // Aims the scroll so the selected row sits near mid-box. Example: index 5, height 194,
            // fps 14, margin 0 gives 170 - (97 - 14) = 87.
            this.scrollBar.yTarget = this.selectedIndex
                    * this.rowHeight
                    - (this.height / 2
                            - MainCanvas.fps - this.scrollMargin);
        } else if (menuButtons.size() > 1) {
            menuButtons.items.removeAllElements();
            menuButtons.add(new MenuItem(
                    ButtonImages.cancel, -1, this));
            this.layoutButtons(0);
            this.selectedIndex = 0;
        }
        if (menuButtons != null) {
            itemCount = menuButtons.size();
            if (!MainCanvas.hasPointer
                    && itemCount > 0) {
                int btnSave;
                btnSave = this.selectedButtonIndex;
                // Keys 4 and 6 move left and right among the buttons without wrapping, and
                // selected flags are redrawn only when the index changed.
                if (MainCanvas.consumeKey(4)) {
                    this.selectedButtonIndex--;
                    MainCanvas.clearKey(4);
                } else if (MainCanvas.consumeKey(6)) {
                    this.selectedButtonIndex++;
                    MainCanvas.clearKey(6);
                }
                this.selectedButtonIndex = clampIndex(
                        this.selectedButtonIndex,
                        itemCount - 1,
                        false);
                if (btnSave != this.selectedButtonIndex) {
                    for (int i = 0; i < itemCount; i++) {
                        MenuItem item = (MenuItem) menuButtons
                                .get(i);
                        if (i == this.selectedButtonIndex) {
                            item.selected = true;
                        } else {
                            item.selected = false;
                        }
                    }
                }
            }
        }
        if (MainCanvas.consumeKey(5) && menuButtons != null) {
            if (this.selectedButtonIndex < menuButtons
                    .size() && entries.size() > 0) {
                // Clamped without wrap because a pointer device may hold -1 here.
                this.selectedIndex = clampIndex(
                        this.selectedIndex,
                        entries.size() - 1,
                        false);
                boolean shiftHeld = false;
                // Fire with the pointer inside the right 30-pixel strip of the list dismisses the
                // entry instead of applying it; row 0 is never dismissed this way.
                if (MainCanvas.isPointerIn(
                        this.x + this.width - 30,
                        this.y + MainCanvas.fps,
                        30,
                        this.height - MainCanvas.fps,
                        0)
                        && this.selectedIndex > 0) {
                    shiftHeld = true;
                }
                this.applyEntry(shiftHeld, (ActionCommand) entries
                        .get(this.selectedIndex));
            }
        }
    }

    public final void applyEntry(boolean shiftHeld, ActionCommand entry) {
        String savedTarget;
        // Marking done only hides the entry; the next pruning pass removes it.
        if (shiftHeld) {
            entry.done = true;
            return;
        }
        // Lowers the pending counter, never below zero, each time an entry is applied.
        if (BattleScreen.pendingRequests > 0) {
            BattleScreen.pendingRequests--;
        }
        // Each case sets slot back to 0, the value addEntry sets to 1. Cases 1, 2, 4 and 8 remove
        // the entry right away; cases 0, 3 and 5 keep it in the list. Any other count only lowers
        // the counter.
        switch (entry.count) {
            case 0:
                // Opens the chat with the target; the entry stays listed.
                ChatScreen.selectChat(entry.targetName);
                MainCanvas.prepareScreen();
                entry.slot = 0;
                break;
            case 1:
                // The OK item carries the entry, id 1 and "1", so the confirm answer is handled by
                // the entry rather than this screen.
                MainCanvas.showConfirmButton(
                        entry.targetName + ButtonImages.friendRequestSuffix,
                        new MenuItem(ButtonImages.okLabel, entry, 1, "1"));
                entry.slot = 0;
                entries.remove(entry);
                break;
            case 2:
                savedTarget = ButtonImages.promptPrefix + " " + entry.targetName + " " + ButtonImages.promptSuffix + " ?";
                // The yes and no answers come back to handleCommand as types 1 and 2, with this
                // MenuEntry carrying the target name.
                MenuEntry target = new MenuEntry();
                target.title = entry.targetName;
                MenuItem yesMsg = new MenuItem(ButtonImages.yes, this, 1, target);
                MenuItem noMsg = new MenuItem(ButtonImages.no, this, 2, target);
                MainCanvas.showYesNo(savedTarget, yesMsg, noMsg);
                entry.slot = 0;
                entries.remove(entry);
                break;
            case 3:
                ObjectList itms;
                itms = new ObjectList((byte) 0);
                // Both choices go to the entry with id 3; the cancel item has no listener.
                MenuItem firstItem = new MenuItem(ButtonImages.okLabel, entry, 3, 0, 0);
                MenuItem secondItem = new MenuItem(ButtonImages.secondaryLabel, entry, 3, 0, 0);
                itms.add(firstItem);
                itms.add(secondItem);
                secondItem = new MenuItem(ButtonImages.cancel, -1);
                itms.add(secondItem);
                MainCanvas.showChoice(entry.targetName + ButtonImages.tradeInviteSuffix, itms);
                entry.slot = 0;
                break;
            case 4:
                itms = new ObjectList((byte) 0);
                firstItem = new MenuItem(ButtonImages.okLabel, entry, 4, 1, 0);
                MenuItem actionItem = new MenuItem(ButtonImages.actionLabel, entry, 6, 0, 0);
                itms.add(firstItem);
                itms.add(actionItem);
                // Shows the entry's rank in the prompt text.
                MainCanvas.showChoice(entry.targetName + ButtonImages.mid + entry.rank + " " + ButtonImages.suffixWord + ".", itms);
                entry.slot = 0;
                entries.remove(entry);
                break;
            case 5:
                itms = new ObjectList((byte) 0);
                // The entry handles OK as id 5 and cancel as id 7.
                itms.add(new MenuItem(ButtonImages.okLabel, entry, 5));
                itms.add(new MenuItem(ButtonImages.cancel, entry, 7));
                MainCanvas.showChoice(entry.targetName
                        + ButtonImages.endSuffix,
                        itms);
                entry.slot = 0;
                break;
            case 8:
                // Copies the entry's fields into GameScene's static state before attaching that
                // scene over the main menu.
                GameScene.theme = entry.item;
                GameScene.label = entry.title;
                GameScene.message = entry.detail;
                GameScene.score = entry.posY;
                GameScene.getInstance().attachTo(MainCanvas.mainMenu);
                entry.slot = 0;
                entries.remove(entry);
                break;
            default:
                break;
        }
    }

    public static ActionCommand findEntry(String name, byte type) {
        // Linear search on count and targetName that also removes done entries it passes; entries
        // after the match are not pruned.
        for (int k = 0; k < entries.size(); k++) {
            ActionCommand head;
            head = (ActionCommand) entries
                    .get(k);
            if (head.done) {
                entries
                        .remove(head);
                k--;
            } else if (head.count == type
                    && head.targetName
                            .compareTo(name) == 0) {
                return head;
            }
        }
        return null;
    }

    /**
     * Unlike findEntry, it prunes nothing, because cached entries have no done handling here.
     */
    public static ActionCommand findCachedEntry(String name, byte type) {
        for (int l = 0; l < cachedEntries
                .size(); l++) {
            ActionCommand head;
            head = (ActionCommand) cachedEntries
                    .get(l);
            if (head.count == type
                    && head.targetName
                            .compareTo(name) == 0) {
                return head;
            }
        }
        return null;
    }

    /**
     * Does not skip done entries, so the index found may belong to one awaiting pruning; -1 means
     * no match.
     */
    public static int indexOfEntry(String name, byte type) {
        for (int i = 0; i < entries.size(); i++) {
            ActionCommand head;
            head = (ActionCommand) entries
                    .get(i);
            if (head.count == type
                    && head.targetName
                            .compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    public final void addEntry(String name, byte type, String message, int commandId) {
        // The sound plays for every call, new entry or not.
        SoundManager.playSfx(29, SoundManager.musicVolume);
        ActionCommand cmd = findEntry(name, type);
        // A new entry needs the select button, which rebuildMenu adds, and the visible range is
        // recomputed with the same clamping as update.
        if (cmd == null) {
            cmd = new ActionCommand(
                    0,
                    type, name,
                    message);
            entries.add(cmd);
            this.rebuildMenu();
            this.firstVisibleIndex = this.scrollBar.yValue / this.rowHeight;
            this.lastVisibleIndex = this.firstVisibleIndex + this.visibleRows;
            if (this.lastVisibleIndex > entries.size()) {
                this.lastVisibleIndex = entries.size();
                this.firstVisibleIndex = this.lastVisibleIndex - this.visibleRows;
            }
            if (this.firstVisibleIndex < 0) {
                this.firstVisibleIndex = 0;
            }
        } else if (type == 0) {
            cmd.message = message;
        }

        // This name is listed but does not raise the counter and is not cached.
        if (name.compareTo(ButtonImages.noneCommand) == 0) return;

        // Each accepted call raises the counter, including repeats, so one entry can count more
        // than once.
        BattleScreen.pendingRequests++;
        cmd.slot = 1;
        cmd.rank = 0;

        // Type 0 entries with either of these two names are not cached.
        if (type == 0 && (name.compareTo(ButtonImages.commandNameA) == 0 ||
                name.compareTo(ButtonImages.commandNameB) == 0)) {
            return;
        }

        ActionCommand cached;

        // The cache receives a separate copy with the same id, type, name and message, so later
        // changes to the listed entry do not reach it.
        if ((cached = findCachedEntry(name, type)) == null) {
            ActionCommand cachedCmd = new ActionCommand(cmd.cmdId, cmd.count, cmd.targetName, cmd.message);
            cachedEntries.add(cachedCmd);
        } else if (type == 0) {
            cached.message = cmd.message;
        }
    }

    /**
     * Empty, so buttons whose listener is this screen paint nothing through it.
     */
    public final void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    public final void handleCommand(int type, Object extra) {
        MenuEntry msg;
        switch (type) {
            // Type 0 comes from the close button: it resets the bomb count and shows the parent
            // screen again.
            case 0:
                BattleScreen.bombCount = 0;
                this.parentScreen.show();
                break;
            // Type 1 is the yes answer from applyEntry's case 2: it sends the party request with
            // flag 1 and the target name.
            case 1:
                msg = (MenuEntry) extra;
                PacketSender.getInstance().sendParty(
                        (byte) 2, (short) 0, (short) 1,
                        msg.title);
                MainCanvas.clearDialog();
                break;
            // Type 2, the no answer, sends flag 0 and then falls through into case 3, so the
            // dialog is also cleared.
            case 2:
                msg = (MenuEntry) extra;
                PacketSender.getInstance().sendParty(
                        (byte) 2, (short) 0, (short) 0,
                        msg.title);
            case 3:
                MainCanvas.clearDialog();
                break;
        }
    }

    // With wrap set, a value past either end jumps to the opposite end.
    private static int clampIndex(int value, int max, boolean wrap) {
        // Callers pass max = size - 1 only after checking size is above zero. Without wrap, -1
        // becomes 0 and 7 with max 4 becomes 4.
        if (value < 0) {
            if (wrap) {
                return max;
            }
            return 0;
        }
        if (value > max) {
            if (wrap) {
                return 0;
            }
            return max;
        }
        return value;
    }
}
