/*
 * Shows a centred modal panel whose layout and input handling depend on the mode byte, and turns
 * the player's choice into outgoing packets. A caller first calls init or initList. These set the
 * size and centre the panel, create the close button, reset the selection and set active. After
 * that, update is called each frame to read keys and pointer state from MainCanvas, and draw is
 * called to paint the panel. Buttons and option items are built with this panel and a command id,
 * such as 200 for the close button, and handleCommand acts on those ids. Most ids send a packet
 * and clear active, after which update and draw return at once.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.ui.Fonts;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.GameState;
import app.game.ImageCache;
import app.game.NoticeEntry;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import com.code.main.MainCanvas;

/**
 * Modal panel centred on screen with a 28 px title strip above posY. mode picks layout and input:
 * 0 MenuItem rows, 1 a row of five slots, 2 sprite rows (subMode 0) or NoticeEntry rows (subMode 1),
 * 3 PartyMember rows, 4 wrapped OptionList text paged by pageCount, 5 MenuItem tiles drawn by the
 * items themselves.
 */
public final class PartyPanel implements CommandListener
{
    /**
     * Left edge of the panel body. Both init methods centre it as screenWidth / 2 - width / 2, so
     * a 140-wide panel on a 240-wide screen starts at 50.
     */
    public int posX;
    /**
     * Top of the body. The title strip is drawn in the 28 px above it, from posY - 28 to posY.
     */
    public int posY;
    public int width;
    public int height;
    /**
     * Height in pixels of one list row. draw uses it to lay out rows, and update uses it to turn
     * selectedIndex into a scroll offset. It is 40 by default, 50 for mode 2 set through init and
     * 35 for subMode 1 set through initList.
     */
    public int rowHeight = 40;
    /**
     * -1 means nothing is selected. Otherwise it is a slot 0 to 4 in mode 1, a page in mode 4, or
     * a row index into items in the other modes. handleCommand reads it for every packet it
     * builds.
     */
    public int selectedIndex = -1;
    public ScrollState scroll = new ScrollState();
    /**
     * Carries command id 200. It is centred under the body, except in mode 1 and in mode 2 subMode
     * 1, where it moves to the left edge to make room for a second button.
     */
    public MenuItem closeButton;
    /**
     * Created only by init for mode 1, with command id 1, and placed just right of centre under
     * the body.
     */
    private MenuItem actionButton;
    /**
     * Created only by initList for subMode 1, with command id 2. Its label is replaced by the
     * first option string when one exists.
     */
    private MenuItem secondButton;
    /**
     * Rows shown by the list modes. Each mode casts them to a different type: MenuItem in modes 0
     * and 5, BaseSprite or NoticeEntry in mode 2, PartyMember in mode 3 and OptionList in mode 4.
     * init and initList store the caller's list reference.
     */
    public ObjectList items = new ObjectList();
    /**
     * Options offered when a row is activated in modes 2 and 3. Only initList rebuilds this list.
     */
    public ObjectList menuItems = new ObjectList();
    public byte mode;
    private byte subMode;
    public String hint = "";
    public boolean active;
    public String title;
    public short badgeId;
    /**
     * Number of scroll rows in mode 4. It bounds the page wrap-around in update and sizes the
     * scroll in draw.
     */
    public int pageCount;
    /**
     * Sent with command 3, together with targetIndex and the selected index.
     */
    public int targetId;
    public int targetIndex;
    /**
     * Centre x of each of the five mode 1 slots, computed as posX + 18 + i * 33. With the 170 px
     * mode 1 width, the slots run from posX + 18 to posX + 150.
     */
    private int[] slotX;
    
    /**
     * Sets up modes other than 2's list form. The default size is 140x130. Mode 1 is 170 wide and
     * a quarter of the screen height tall. Mode 4 is 200 wide, clamped to the screen width, so on
     * a 176-wide screen it becomes 176 wide with posX 0. The panel position is derived from the
     * size, so the size must be settled first.
     */
    public final void init(final ObjectList list, final int type, final String title) {
        // Scrolls back to the first row so that an earlier list's offset does not carry over to
        // the new content.
        this.scroll.centerOn(0);
        this.rowHeight = 40;
        this.mode = (byte)type;
        this.items = list;
        this.width = 140;
        this.height = 130;
        if (type == 1) {
            this.width = 170;
            this.height = MainCanvas.screenHeight / 4;
        }
        if (type == 4) {
            this.width = 200;
            if (this.width > MainCanvas.screenWidth) {
                this.width = MainCanvas.screenWidth;
            }
        }
        this.posX = MainCanvas.screenWidth / 2 - this.width / 2;
        this.posY = MainCanvas.screenHeight / 2 - this.height / 2;
        this.closeButton = new MenuItem("Đóng", this, 200);
        // Default x for the close button, centred under the body. Mode 1 replaces it with the left
        // edge.
        int buttonX = this.posX + this.width / 2 - MenuItem.itemHeight / 2;
        // Clears the previous list's selection. Mode 1 overwrites it just below.
        this.selectedIndex = -1;
        if (type == 1) {
            // In mode 1 both buttons sit 2 px below the body: close at the left edge and the
            // action button 5 px right of centre.
            buttonX = this.posX;
            this.slotX = new int[5];
            for (int i = 0; i < this.slotX.length; i++) {
                this.slotX[i] = this.posX + 18 + i * 33;
            }
            this.actionButton = new MenuItem(ButtonImages.dropFlagLabel, this, 1);
            this.actionButton.setOffset(this.posX + this.width / 2 + 5, this.posY + this.height + 2);
            // pkMode counts from 1 and the slot index from 0; handleCommand adds the 1 back before
            // sending.
            this.selectedIndex = ((Player2) BattleScreen.player).pkMode - 1;
        }
        this.closeButton.setOffset(buttonX, this.posY + this.height + 2);
        this.title = title;
        // Rows in mode 2 opened through init are taller than the default 40.
        if (type == 2) {
            this.rowHeight = 50;
        }
        // Set last, because update and draw do nothing until active is true.
        this.active = true;
    }
    
    /**
     * Opens mode 2 with its own option list: subMode 0 shows sprite rows and subMode 1 shows
     * NoticeEntry rows. array supplies the labels of the options offered when a row is activated.
     * Sizing follows init's default of 140x130, except that subMode 1 is 170 wide.
     */
    public final void initList(final ObjectList list, final int subMode, final String title, final String[] array) {
        this.scroll.centerOn(0);
        this.subMode = (byte)subMode;
        this.mode = 2;
        this.items = list;
        // Empties the option list before rebuilding it, so options from an earlier call do not
        // pile up.
        this.menuItems.items.removeAllElements();
        for (int i = 0; i < array.length; i++) {
            // Each option's command id is its index in array, so the first option carries 0, the
            // second 1, and so on.
            this.menuItems.add(new MenuItem(array[i], this, i));
        }
        this.rowHeight = 40;
        this.width = 140;
        this.height = 130;
        if (this.mode == 2 && this.subMode == 1) {
            this.width = 170;
        }
        this.posX = MainCanvas.screenWidth / 2 - this.width / 2;
        this.posY = MainCanvas.screenHeight / 2 - this.height / 2;
        this.closeButton = new MenuItem("Đóng", this, 200);
        this.closeButton.setOffset(this.posX + this.width / 2 - MenuItem.itemHeight / 2, this.posY + this.height + 2);
        this.title = title;
        this.selectedIndex = -1;
        if (this.mode == 2 && this.subMode == 0) {
            this.rowHeight = 40;
        }
        if (this.mode == 2 && this.subMode == 1) {
            // subMode 1 adds a button at the right edge under the body. It also preselects the row
            // given by BattleScreen.selectedRowNumber minus one and scrolls to it. For example,
            // selectedRowNumber 3 gives row 2 and an offset of 2 * 40 = 80, because rowHeight
            // becomes 35 only further below.
            this.secondButton = new MenuItem(ButtonImages.secondaryLabel, this, 2);
            if (array.length > 0) {
                this.secondButton.label = array[0];
            }
            this.secondButton.setOffset(this.posX + this.width - MenuItem.itemHeight, this.posY + this.height + 2);
            this.selectedIndex = BattleScreen.selectedRowNumber - 1;
            this.scroll.centerOn(this.selectedIndex * this.rowHeight);
            // Moves the close button to the left edge so it does not overlap the second button on
            // the right.
            this.closeButton.x = this.posX;
        }
        if (this.subMode == 1) {
            this.rowHeight = 35;
        }
        this.active = true;
    }
    
    /**
     * Handles one frame of input. Key 12 and the close button are checked before anything else.
     * Mode 1 then runs its own branch and returns. The other modes update scrolling, the second
     * button, the close button and row taps, then their key navigation. Mode 5 handles its tiles
     * at the end. Nothing runs while active is false.
     */
    public final void update() {
        if (!this.active) {
            return;
        }
        // Key 12 closes the panel in every mode. The return stops the same frame from also acting
        // on a pointer or a row.
        if (MainCanvas.consumeKey(12)) {
            if (this.closeButton != null) {
                this.closeButton.activate();
            }
            return;
        }
        // Pointer buttons follow one pattern: a press highlights the button, and a release near
        // the press point activates it. The pointer flags are then cleared so later handlers in
        // this frame do not see the same tap. The check on listMenu keeps taps from reaching the
        // button while the option popup is open.
        if (this.closeButton != null && MainCanvas.isPointerInArea(this.closeButton.x, this.closeButton.y, MenuItem.itemHeight, MenuItem.itemWidth, 0) && !MainCanvas.listMenu.initialized) {
            if (MainCanvas.pointerPressed[0]) {
                this.closeButton.highlighted = true;
            }
            if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && MainCanvas.isPointerNearStart()) {
                this.closeButton.activate();
                MainCanvas.pointerDragged[0] = false;
                MainCanvas.pointerClicked[0] = false;
                return;
            }
        }
        else if (this.closeButton != null) {
            this.closeButton.highlighted = false;
        }
        // Mode 1 picks one of five slots. The pointer selects a slot inside a 30x30 square centred
        // on it. Keys 4 and 6 move left and right with wrap-around. Key 13 activates the action
        // button, and keys 12 and 5 close the panel. The branch returns, so list scrolling and row
        // handling never run in this mode.
        if (this.mode == 1) {
            for (int i = 0; i < this.slotX.length; i++) {
                if (MainCanvas.isPointerIn(this.slotX[i] - 15, this.posY + this.height / 2 - 15, 30, 30, 0) && this.selectedIndex != i) {
                    this.selectedIndex = i;
                }
            }
            if (MainCanvas.isPointerInArea(this.actionButton.x, this.actionButton.y, MenuItem.itemHeight, MenuItem.itemWidth, 0)) {
                if (MainCanvas.pointerPressed[0]) {
                    this.actionButton.highlighted = true;
                }
                if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && MainCanvas.isPointerNearStart()) {
                    this.actionButton.activate();
                    MainCanvas.pointerDragged[0] = false;
                    MainCanvas.pointerClicked[0] = false;
                }
            }
            else {
                this.actionButton.highlighted = false;
            }
            if (MainCanvas.consumeKey(4)) {
                --this.selectedIndex;
                // Wraps from the first slot to the last: pressing left at 0 gives 4, and pressing
                // right at 4 gives 0.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 4;
                }
            }
            if (MainCanvas.consumeKey(6)) {
                ++this.selectedIndex;
                if (this.selectedIndex > 4) {
                    this.selectedIndex = 0;
                }
            }
            if (MainCanvas.consumeKey(13)) {
                this.actionButton.activate();
            }
            if (MainCanvas.consumeKey(12)) {
                this.closeButton.activate();
            }
            if (MainCanvas.consumeKey(5)) {
                this.closeButton.activate();
            }
            if (this.closeButton != null && MainCanvas.isPointerInArea(this.closeButton.x, this.closeButton.y, MenuItem.itemHeight, MenuItem.itemWidth, 0) && !MainCanvas.listMenu.initialized) {
                if (MainCanvas.pointerPressed[0]) {
                    this.closeButton.highlighted = true;
                }
                if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && MainCanvas.isPointerNearStart()) {
                    this.closeButton.activate();
                    MainCanvas.pointerDragged[0] = false;
                    MainCanvas.pointerClicked[0] = false;
                    return;
                }
            }
            else if (this.closeButton != null) {
                this.closeButton.highlighted = false;
            }
            return;
        }
        // Modes 4 and 5 skip this call. Mode 4 updates its scroll later, after its page keys, and
        // mode 5 has no scroll.
        if (this.mode != 4 && this.mode != 5) {
            this.scroll.update();
        }
        // Only the panel that draws the second button (mode 2, subMode 1) takes its taps; an
        // earlier list's button is not cleared.
        if (this.secondButton != null && this.mode == 2 && this.subMode == 1) {
            if (MainCanvas.isPointerInArea(this.secondButton.x, this.secondButton.y, MenuItem.itemHeight, MenuItem.itemWidth, 0)) {
                if (MainCanvas.pointerPressed[0]) {
                    this.secondButton.highlighted = true;
                }
                if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && MainCanvas.isPointerNearStart()) {
                    this.secondButton.activate();
                    MainCanvas.pointerDragged[0] = false;
                    MainCanvas.pointerClicked[0] = false;
                }
            }
            else {
                this.secondButton.highlighted = false;
            }
        }
        if (this.closeButton != null && MainCanvas.isPointerInArea(this.closeButton.x, this.closeButton.y, MenuItem.itemHeight, MenuItem.itemWidth, 0) && !MainCanvas.listMenu.initialized) {
            if (MainCanvas.pointerPressed[0]) {
                this.closeButton.highlighted = true;
            }
            if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && MainCanvas.isPointerNearStart()) {
                this.closeButton.activate();
                MainCanvas.pointerDragged[0] = false;
                MainCanvas.pointerClicked[0] = false;
            }
        }
        else if (this.closeButton != null) {
            this.closeButton.highlighted = false;
        }
        // a tap on a row first selects it, a second tap on the selected row activates it
        if (MainCanvas.pointerClicked[0] && this.scroll.snapIndex != -1 && !this.scroll.settled && this.mode != 1 && this.mode != 5 && MainCanvas.isPointerIn(this.posX, this.posY, this.width, this.height, 0)) {
            if (this.selectedIndex != this.scroll.snapIndex) {
                this.selectedIndex = this.scroll.snapIndex;
                return;
            }
            // In mode 0 the rows are MenuItems and are activated directly.
            if (this.mode == 0) {
                MenuItem item;
                if ((item = (MenuItem) this.items.get(this.selectedIndex)) != null) {
                    item.activate();
                }
            }
            else if (this.mode == 2) {
                if (this.subMode == 0) {
                    // With a single option, that option runs at once. With several, the shared
                    // listMenu popup opens so the player can pick one.
                    if (this.menuItems.size() == 1) {
                        MenuItem item;
                        if ((item = (MenuItem) this.menuItems.get(0)) != null) {
                            item.activate();
                        }
                    }
                    else {
                        MainCanvas.listMenu.setItems(this.menuItems);
                    }
                }
                else if (this.subMode == 1) {
                    // In subMode 1 a second tap on the row has the same effect as tapping the
                    // second button.
                    this.secondButton.activate();
                }
            }
            else if (this.mode == 3) {
                if (this.menuItems.size() == 1) {
                    MenuItem item;
                    if ((item = (MenuItem) this.menuItems.get(0)) != null) {
                        item.activate();
                    }
                }
                else {
                    MainCanvas.listMenu.setItems(this.menuItems);
                }
            }
        }
        // Mode 4 pages with keys 2 and 8, wrapping over pageCount and scrolling 15 px per page.
        // For example, with pageCount 4, pressing 2 at page 0 goes to page 3 at offset 45. With
        // pageCount 0 the wrap lands on -1. Keys 5 and 13 both close the panel.
        if (this.mode == 4) {
            if (MainCanvas.consumeKey(2)) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.pageCount - 1;
                }
                this.scroll.centerOn(this.selectedIndex * 15);
            }
            if (MainCanvas.consumeKey(8)) {
                ++this.selectedIndex;
                if (this.selectedIndex > this.pageCount - 1) {
                    this.selectedIndex = 0;
                }
                this.scroll.centerOn(this.selectedIndex * 15);
            }
            if (MainCanvas.consumeKey(5)) {
                this.closeButton.activate();
            }
            this.scroll.update();
            this.scroll.tick();
            if (MainCanvas.consumeKey(13)) {
                this.closeButton.activate();
            }
        }
        // Modes 0, 2 and 3 move by row with keys 2 and 8, wrapping over items.size() and scrolling
        // by rowHeight. For example, with 5 rows of 40 px, pressing 8 at row 4 wraps to row 0 at
        // offset 0. Key 5 does what a second tap on the row does, and key 13 closes the panel.
        if (this.mode != 1 && this.mode != 4 && this.mode != 5) {
            if (MainCanvas.consumeKey(2)) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
                this.scroll.centerOn(this.selectedIndex * this.rowHeight);
            }
            if (MainCanvas.consumeKey(8)) {
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = 0;
                }
                this.scroll.centerOn(this.selectedIndex * this.rowHeight);
            }
            if (MainCanvas.consumeKey(5)) {
                if (this.mode == 0) {
                    MenuItem item;
                    if ((item = (MenuItem) this.items.get(this.selectedIndex)) != null) {
                        item.activate();
                    }
                }
                else if (this.mode == 2 && this.subMode == 1) {
                    // as a second tap on the row does
                    this.secondButton.activate();
                }
                else if (this.mode == 2) {
                    if (this.menuItems.size() == 1) {
                        MenuItem item;
                        if ((item = (MenuItem) this.menuItems.get(0)) != null) {
                            item.activate();
                        }
                    }
                    else {
                        MainCanvas.listMenu.setItems(this.menuItems);
                    }
                }
                else if (this.mode == 3) {
                    if (this.menuItems.size() == 1) {
                        MenuItem item;
                        if ((item = (MenuItem) this.menuItems.get(0)) != null) {
                            item.activate();
                        }
                    }
                    else {
                        MainCanvas.listMenu.setItems(this.menuItems);
                    }
                }
            }
            this.scroll.tick();
            if (MainCanvas.consumeKey(13)) {
                this.closeButton.activate();
            }
        }
        // Mode 5 ignores input while the main menu blocks it, chat is open, GameState is the
        // current screen or a dialog is shown. draw hides the panel under the same condition. On
        // pointer devices each tile is hit-tested in a 60x59 area at the item's own position. A
        // tap selects the tile, activates it and closes the panel. The return keeps the keys below
        // from being read on pointer devices.
        if (this.mode == 5) {
            if (MainCanvas.mainMenu.blockedInput || MainCanvas.mainMenu.chatOpen || MainCanvas.currentScreen == GameState.getInstance() || MainCanvas.activeDialog != null) {
                return;
            }
            if (MainCanvas.hasPointer) {
                for (int j = 0; j < this.items.size(); ++j) {
                    MenuItem item;
                    if ((item = (MenuItem) this.items.get(j)) != null) {
                        if (MainCanvas.isPointerInArea(item.x, item.y, 60, 59, 0)) {
                            if (MainCanvas.pointerPressed[0]) {
                                item.highlighted = true;
                            }
                            if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && MainCanvas.isPointerNearStart()) {
                                this.selectedIndex = j;
                                item.activate();
                                MainCanvas.pointerDragged[0] = false;
                                MainCanvas.pointerClicked[0] = false;
                                this.active = false;
                            }
                        }
                        else {
                            item.highlighted = false;
                        }
                    }
                }
                return;
            }
            // On key devices, keys 4 and 6 cycle through the tiles with wrap-around and move the
            // highlight with the selection.
            if (MainCanvas.consumeKey(4)) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - 1;
                }
                // Clears every highlight first, so that only the newly selected tile stays
                // highlighted.
                for (int k = 0; k < this.items.size(); ++k) {
                    MenuItem item;
                    if ((item = (MenuItem) this.items.get(k)) != null) {
                        item.highlighted = false;
                    }
                }
                MenuItem item;
                if ((item = (MenuItem) this.items.get(this.selectedIndex)) != null) {
                    item.highlighted = true;
                }
            }
            if (MainCanvas.consumeKey(6)) {
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = 0;
                }
                for (int l = 0; l < this.items.size(); ++l) {
                    MenuItem item;
                    if ((item = (MenuItem) this.items.get(l)) != null) {
                        item.highlighted = false;
                    }
                }
                MenuItem item;
                if ((item = (MenuItem) this.items.get(this.selectedIndex)) != null) {
                    item.highlighted = true;
                }
            }
            MenuItem item;
            // Because of the &&, the item is looked up only when key 5 was consumed this frame.
            // Activating it also closes the panel.
            if (MainCanvas.consumeKey(5) && (item = (MenuItem) this.items.get(this.selectedIndex)) != null) {
                item.activate();
                this.active = false;
            }
        }
    }
    
    /**
     * Paints the framed body and the 28 px title strip, then the content for the current mode:
     * list rows, slots or tiles. It then paints the title decoration, the buttons on pointer
     * devices, the corner pieces and the mode 4 badge. Nothing is drawn while active is false.
     */
    public final void draw(final Painter painter) {
        if (!this.active) {
            return;
        }
        // Hides mode 5 under exactly the condition that makes update ignore its input.
        if (this.mode == 5 && (MainCanvas.mainMenu.blockedInput || MainCanvas.mainMenu.chatOpen || MainCanvas.currentScreen == GameState.getInstance() || MainCanvas.activeDialog != null)) {
            return;
        }
        ChunkManager.drawFramedBox(painter, this.posX, this.posY, this.width, this.height, 60, 60, BattleScreen.backgroundImages[0], false);
        // Fills the title strip, then draws three nested outlines in the border colours, each 1 px
        // further in. The innermost, for i = 2, starts at posX + 2 with width - 4 and height 24.
        painter.setColor(-9751532);
        painter.fillRect(this.posX, this.posY - 28, this.width, 28);
        for (int i = 0; i < 3; ++i) {
            painter.setColor(ChunkManager.borderColors[i]);
            painter.drawRect(this.posX + i, this.posY - 28 + i, this.width - (i << 1), 28 - (i << 1));
        }
        MainCanvas.resetGraphics(painter);
        // The list modes (0, 2, 3 and 4) set up the scroll every frame from the current row count.
        // They also clip drawing to the body, less a 6 px side margin and a 10 px vertical margin.
        if (this.mode != 1 && this.mode != 5) {
            int clipHeight = this.height - 10;
            int clipOffset = 0;
            // Mode 4 scrolls pageCount rows of 16 px. When a badge is shown, the clip starts 20 px
            // lower and is 20 px shorter to leave room for it. With height 130 the clip is 123 px
            // without a badge and 103 px with one.
            if (this.mode == 4) {
                if (this.badgeId != -1) {
                    clipHeight = this.height - 10 + 3 - 20;
                    clipOffset = 20;
                }
                else {
                    clipHeight = this.height - 10 + 3;
                }
                this.scroll.setup(this.pageCount, 16, this.posX + 6, this.posY, this.width - 12, this.height - 12, true, 1);
            }
            else {
                this.scroll.setup(this.items.size(), this.rowHeight, this.posX + 6, this.posY, this.width - 12, this.height - 12, true, 1);
            }
            painter.setClipScaled(this.posX + 6, this.posY + 5 + clipOffset, this.width - 12, clipHeight);
            this.scroll.drawOutline(painter, this.posX + 6, this.posY + 5 + clipOffset, this.width - 12, clipHeight);
            // Used only by mode 4, whose rows have varying height. It advances 15 px for each
            // title line and each wrapped option line.
            int lineY = this.posY + 10;
            for (int j = 0; j < this.items.size(); ++j) {
                // Highlights the selected row in every mode except 4. Modes 0 and 2 draw a bar,
                // and other modes fill a rect 6 px shorter than the row.
                if (j == this.selectedIndex && this.mode != 4) {
                    painter.setColor(-15904409);
                    if (this.mode == 2 && (this.subMode == 1 || this.subMode == 0)) {
                        if (this.subMode == 1) {
                            ChunkManager.drawBar(painter, this.posX + 8, this.posY + 6 + j * this.rowHeight, this.width - 10);
                        }
                        if (this.subMode == 0) {
                            ChunkManager.drawBar(painter, this.posX + 8, this.posY + 8 + j * this.rowHeight, this.width - 10);
                        }
                    }
                    else if (this.mode == 0) {
                        ChunkManager.drawBar(painter, this.posX + 8, this.posY + 8 + j * this.rowHeight, this.width - 10);
                    }
                    else {
                        painter.fillRect(this.posX + 8, this.posY + 8 + j * this.rowHeight, this.width - 10, this.rowHeight - 1 - 5);
                    }
                }
                switch (this.mode) {
                    case 0: {
                        final MenuItem menuItem;
                        if ((menuItem = (MenuItem) this.items.get(j)) != null) {
                            // Row labels are centred on the screen at posY + 20 + j * rowHeight.
                            // With rowHeight 40, row 1 sits at posY + 60.
                            BattleScreen.drawLabel(painter, menuItem.label, MainCanvas.screenWidth / 2, this.posY - 25 + (j + 1) * this.rowHeight + 5, 2, Fonts.label);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.subMode == 0) {
                            final BaseSprite baseSprite;
                            if ((baseSprite = (BaseSprite) this.items.get(j)) != null) {
                                baseSprite.drawIcon(painter, this.posX + 30, this.posY - 5 + (j + 1) * this.rowHeight + 30, 1);
                                Fonts.text.drawString(painter, baseSprite.getName(), this.posX + 50, this.posY - 60 + (j + 1) * this.rowHeight + 30, 0);
                                Fonts.text.drawString(painter, new StringBuilder("Lv: ").append(baseSprite.getLevel()).toString(), this.posX + 50, this.posY - 44 + (j + 1) * this.rowHeight + 30, 0);
                                // The 11x11 marker comes from frame 2 of the sheet when spriteFlag
                                // is 0, and from frame 0 otherwise.
                                painter.drawRegion(BattleScreen.buttonImage3, 0, 11 * ((baseSprite.spriteFlag == 0) ? 2 : 0), 11, 11, 0, this.posX + this.width - 30, this.posY - 45 + (j + 1) * this.rowHeight + 30, Painter.FLAG_2 | Painter.FLAG_1);
                                final CacheEntry entry;
                                // The sprite's cached image is drawn at the left only when
                                // ImageCache already holds it. Otherwise the row shows no image.
                                if ((entry = ImageCache.getEntry(baseSprite.spriteId)) != null && entry.image != null) {
                                    painter.drawImage(entry.image, this.posX + 10, this.posY - 45 + (j + 1) * this.rowHeight + 30 + 1, 3);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        else {
                            if (this.subMode == 1) {
                                final NoticeEntry partyRow;
                                if ((partyRow = (NoticeEntry) this.items.get(j)) != null) {
                                    // The icon frame comes from getIconIndex. It is placed 10 px
                                    // left of the centred name, using the label font's width for
                                    // the name.
                                    painter.drawRegion(BattleScreen.buttonImage3, 0, 11 * partyRow.getIconIndex(), 11, 11, 0, MainCanvas.screenWidth / 2 - Fonts.label.stringWidth(partyRow.getName()) / 2 - 10, this.posY + (j + 1) * this.rowHeight - this.rowHeight / 2 + 4, 3);
                                    BattleScreen.drawLabel(painter, partyRow.getName(), MainCanvas.screenWidth / 2, this.posY + (j + 1) * this.rowHeight - this.rowHeight / 2, 2, Fonts.label);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    }
                    case 3: {
                        final PartyMember partyMember;
                        if ((partyMember = (PartyMember) this.items.get(j)) != null) {
                            // Online members use the normal label style, and offline members are
                            // drawn in the bold font instead.
                            if (!partyMember.offline) {
                                BattleScreen.drawLabel(painter, partyMember.name, MainCanvas.screenWidth / 2, this.posY - 25 + (j + 1) * this.rowHeight + 5, 2, Fonts.label);
                                break;
                            }
                            Fonts.bold.drawString(painter, partyMember.name, MainCanvas.screenWidth / 2, this.posY - 25 + (j + 1) * this.rowHeight + 5, 2);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        final OptionList optionList;
                        if ((optionList = (OptionList) this.items.get(j)) != null) {
                            Fonts.label.drawString(painter, optionList.title, this.posX + 10, lineY + 10, 0);
                            lineY += 15;
                            for (int k = 0; k < optionList.options.length; ++k) {
                                // Options wrap to width - 20 on pointer devices and to the full
                                // width otherwise. A 200-wide panel therefore wraps at 180 or at
                                // 200.
                                int widthBonus = 0;
                                if (!MainCanvas.hasPointer) {
                                    widthBonus = 20;
                                }
                                final String[] lines = Fonts.text.wrap(optionList.options[k], this.width + widthBonus - 20);
                                for (int l = 0; l < lines.length; ++l) {
                                    Fonts.text.drawString(painter, lines[l], this.posX + 12, lineY + 10, 0);
                                    lineY += 15;
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                // Draws a 1 px separator below each row except the last.
                if (this.mode != 4) {
                    painter.setColor(ChunkManager.borderColors[1]);
                    if (j < this.items.size() - 1) {
                        painter.fillRect(this.posX + 8, this.posY + 5 + (j + 1) * this.rowHeight, this.width - 8, 1);
                    }
                }
            }
            Painter.initialize();
        }
        else if (this.mode == 1) {
            this.drawSlots(painter);
        }
        else if (this.mode == 5) {
            this.drawItems(painter);
        }
        MainCanvas.resetGraphics(painter);
        // Builds the title bar from seven 12 px middle pieces spanning centre - 42 to centre + 42,
        // with end caps at centre - 44 and centre + 44.
        for (int i = 0; i < 7; ++i) {
            painter.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, this.posX + this.width / 2 - 42 + i * 12, this.posY - 14, Painter.FLAG_2 | Painter.FLAG_4);
        }
        painter.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, this.posX + this.width / 2 - 44, this.posY - 14, Painter.FLAG_2 | Painter.FLAG_4);
        final boolean debugMode = GameUtils.debugMode;
        painter.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, this.posX + this.width / 2 + 44, this.posY - 14 + 1 - 1, Painter.FLAG_2 | Painter.FLAG_8);
        FontRenderer.font.drawText(painter, this.title, this.posX + this.width / 2, this.posY - 20 + 1, 2, false);
        // Buttons are painted only on pointer devices. On key devices mode 1 shows its button
        // labels in the bottom corners instead, through drawSlots.
        if (MainCanvas.hasPointer && this.closeButton != null) {
            this.closeButton.paint(painter);
            if (this.mode == 2 && this.subMode == 1) {
                this.secondButton.paint(painter);
            }
        }
        // Places 8x8 corner pieces at the bottom corners of the body and the top corners of the
        // title strip.
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, this.posX + this.width + 1, this.posY + 1, Painter.FLAG_32 | Painter.FLAG_8);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, this.posX, this.posY + 1, Painter.FLAG_32 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, this.posX, this.posY - 28, Painter.FLAG_16 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, this.posX + this.width + 1, this.posY - 28, Painter.FLAG_16 | Painter.FLAG_8);
        CacheEntry entry2 = null;
        // The mode 4 badge is drawn centred below the title only when badgeId is not -1 and
        // ImageCache has an image for it.
        if (this.mode == 4 && this.badgeId != -1 && (entry2 = ImageCache.getEntry(this.badgeId)) != null && entry2.image != null) {
            ItemEntry.renderer.render(this.posX + this.width / 2 + 1, this.posY - 20 + 1 + 30 + 2, 15, 16, painter, 1);
            painter.drawImage(entry2.image, this.posX + this.width / 2, this.posY - 20 + 1 + 30 + 2, 3);
        }
    }
    
    /**
     * Mode 5 tiles are drawn by each item's paintTimer, so their positions come from the items
     * rather than from the panel.
     */
    private void drawItems(final Painter painter) {
        for (int i = 0; i < this.items.size(); ++i) {
            final MenuItem menuItem;
            if ((menuItem = (MenuItem) this.items.get(i)) != null) {
                menuItem.paintTimer(painter);
            }
        }
    }
    
    public final void drawOverlay(final Painter painter, final int type, final int x, final int y, final Object extra) {
    }
    
    /**
     * Slot i uses sheet frame (i + 1) * 3, and each frame is 12 px tall. Unselected slot 2
     * therefore reads from y = 72.
     */
    private void drawSlots(final Painter painter) {
        for (int i = 0; i < this.slotX.length; ++i) {
            final int slotNumber = i + 1;
            if (this.selectedIndex != i) {
                painter.drawRegion(BattleScreen.pkImage, 0, 12 * (slotNumber * 3), 12, 12, 0, this.slotX[i], this.posY + this.height / 2, 3);
            }
            else {
                // the selected slot cycles through three animation frames
                painter.drawRegion(BattleScreen.pkImage, 0, 12 * (slotNumber * 3 + MainCanvas.frameCounter / 3 % 3), 12, 12, 0, this.slotX[i], this.posY + this.height / 2, 3);
            }
        }
        // Pointer devices get the painted action button, while draw paints the close button. Key
        // devices get both labels at the screen corners: close at the bottom left and the action
        // button at the bottom right.
        if (MainCanvas.hasPointer) {
            this.actionButton.paint(painter);
            return;
        }
        if (this.closeButton != null) {
            // Each label is drawn twice: first in Fonts.icons one pixel right and down, then with
            // FontRenderer at the base position.
            Fonts.icons.drawString(painter, this.closeButton.label, 6, MainCanvas.screenHeight - 15 + 1, 0);
            FontRenderer.font.drawText(painter, this.closeButton.label, 5, MainCanvas.screenHeight - 15, 0, false);
        }
        if (this.actionButton != null) {
            Fonts.icons.drawString(painter, this.actionButton.label, MainCanvas.screenWidth - 5 + 1, MainCanvas.screenHeight - 15 + 1, 1);
            FontRenderer.font.drawText(painter, this.actionButton.label, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 15, 1, false);
        }
    }
    
    /**
     * Runs the action for a command id. In mode 2 subMode 0, every id except close goes to
     * sendMixed with the sub-mode, title, id and selected row. Mode 3 has its own party actions.
     * All other cases, and close in every mode, fall through to the shared switch. Paths that
     * clear active close the panel.
     */
    public final void handleCommand(final int commandId, final Object data) {
        if (this.mode == 2 && this.subMode == 0 && commandId != 200) {
            PacketSender.getInstance().sendMixed(this.subMode, this.title, (byte)commandId, (short)this.selectedIndex);
            this.active = false;
            return;
        }
        // In mode 3, id 1 sends party action 3 with the selected row and that member's name, but
        // only when that row holds a member. Ids 2 and 3 send actions 5 and 4 with no target. Id 4
        // only shows ButtonImages.kickDeniedMessage. Every id that reaches this branch closes the
        // panel.
        if (this.mode == 3 && commandId != 200) {
            switch (commandId) {
                case 1: {
                    final PartyMember partyMember;
                    if ((partyMember = (PartyMember) this.items.get(this.selectedIndex)) != null) {
                        PacketSender.getInstance().sendParty((byte)3, (short)this.selectedIndex, (short)(-1), partyMember.name);
                        new StringBuilder("kich 1 thang ra khoi party ").append(partyMember.name).append(" ").append(this.selectedIndex);
                        GameUtils.reserve();
                    }
                    break;
                }
                case 2: {
                    PacketSender.getInstance().sendParty((byte)5, (short)(-1), (short)(-1), "");
                    break;
                }
                case 3: {
                    PacketSender.getInstance().sendParty((byte)4, (short)(-1), (short)(-1), "");
                    break;
                }
                case 4: {
                    MainCanvas.showMessage(ButtonImages.kickDeniedMessage, "", true);
                    break;
                }
                default: {
                    break;
                }
            }
            this.active = false;
            return;
        }
        switch (commandId) {
            case -1: {
                // Row 0 sends -1, so it produces the same byte as id 1. Every other row sends its
                // own index.
                if (this.selectedIndex == 0) {
                    PacketSender.getInstance().sendByte((byte)(-1));
                }
                else {
                    PacketSender.getInstance().sendByte((byte)this.selectedIndex);
                }
                this.active = false;
                return;
            }
            // Only mode 1 with a slot chosen sends anything here: the slot number from 1 to 5.
            case 0: {
                if (this.mode == 1 && this.selectedIndex != -1) {
                    // Sends the slot as 1 to 5, matching the pkMode value read in init.
                    PacketSender.getInstance().sendByte((byte)(this.selectedIndex + 1));
                }
                this.active = false;
                return;
            }
            case 1: {
                // In mode 1 this is the id carried by the action button, so that button sends -1.
                PacketSender.getInstance().sendByte((byte)(-1));
                this.active = false;
                return;
            }
            case 2: {
                // The second button in mode 2 subMode 1 carries this id, and sends the title and
                // selected row through sendMixed.
                PacketSender.getInstance().sendMixed(this.subMode, this.title, (byte)commandId, (short)this.selectedIndex);
                this.active = false;
                return;
            }
            case 3: {
                // Sends the target fields with the selected index and leaves the panel open. Ids 4
                // and 5 also leave it open without sending anything.
                PacketSender.getInstance().sendMenuChoice((short)this.targetId, (byte)this.targetIndex, (byte)this.selectedIndex);
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                // Sends the selected index together with the value 13.
                PacketSender.getInstance().sendByteInt((byte)this.selectedIndex, 13);
                this.active = false;
                return;
            }
            case 100: {
                // Ids 100 to 102 act on the selected row's sprite only when the index is within
                // items. Id 100 shows its name, 101 sends a view request with its objectId, and
                // 102 sends its name as a type 3 string. The panel closes whether or not the index
                // was valid.
                if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
                    final Player2 player = (BaseSprite) this.items.get(this.selectedIndex);
                    MainCanvas.showMessage(player.name, "", true);
                }
                this.active = false;
                return;
            }
            case 101: {
                if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
                    GameUtils.reserve();
                    final Sprite sprite = (BaseSprite) this.items.get(this.selectedIndex);
                    PacketSender.getInstance().sendViewPlayer(sprite.objectId);
                }
                this.active = false;
                return;
            }
            case 102: {
                if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
                    final Player2 player2 = (BaseSprite) this.items.get(this.selectedIndex);
                    PacketSender.getInstance().sendStringOnly((byte)3, player2.name);
                }
                this.active = false;
                return;
            }
            case 200: {
                // In mode 1, closing commits the chosen slot as 1 to 5, the same byte that id 0
                // sends.
                if (this.mode == 1 && this.selectedIndex != -1) {
                    PacketSender.getInstance().sendByte((byte)(this.selectedIndex + 1));
                }
                this.active = false;
                return;
            }
            case 201: {
                final String[] strings = GameUtils.productCodes;
                if (this.selectedIndex >= 0 && this.selectedIndex < strings.length) {
                    final String selected = strings[this.selectedIndex];
                    GameUtils.reserve();
                    break;
                }
                return;
            }
            // Unknown ids leave the panel open and send nothing.
            default: {
                break;
            }
        }
    }
}
