/*
 * Keeps a horizontal strip of menu items and lets the player pick one, either with keys or by
 * tapping, dragging and flinging a pointer. show stores the command context and the title, then
 * calls setItems, which lays out the strip once; update is then called each frame to read keys and
 * pointer state into selectedIndex, scroll offsets and actionCode. handleCommand sends the chosen
 * index with the stored command id and argument through PacketSender. The scroll fields and
 * itemPositions are static, so every instance shares them. Input is ignored while
 * isScrolledPastEdge reports that the strip is still moving in or out.
 */
package app.game;

import javax.microedition.lcdui.Image;

import app.chat.MathUtil;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import app.ui.Fonts;
import com.code.main.MainCanvas;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.Effects;
import game.net.handler.Sprite;

public final class ListMenu implements CommandListener {
    public boolean initialized;
    public ObjectList items;
    public int selectedIndex;
    public int mode;
    public int offsetX;
    public int scrollLimit;
    public int itemHeight;
    public int itemSize;
    /**
     * One vertical position per item, all set to screenHeight in setItems and compared against
     * scrollLimit to tell whether the strip has settled.
     */
    public static int[] itemPositions;
    public static int scrollY;
    /**
     * Unlike scrollY, this may go below 0 or above maxScroll while dragging; setItems and update
     * pull it back.
     */
    public static int scrollTarget;
    public static int maxScroll;
    public static int scrollSpeed;
    private MenuItem selectButton;
    private MenuItem closeButton;
    private MenuItem focusedButton;
    public static Image selectButtonImage;
    public static Image closeButtonImage;
    private boolean changed;
    public boolean hidden;
    private int commandId;
    private int commandArg;
    private int anchorX;
    private int anchorY;
    public String title;
    public String[] wrappedLines;
    private boolean textDirty;
    public int textHeight;
    public int textPadding;
    public int textWidth;
    public int stepSize;
    public boolean titleDrawn;
    public int touchState;
    private int lastBound;
    /**
     * Removed the comment here.
     */
    private int pendingIndex = 0;
    private boolean pressed = false;
    private int stillFrames;
    private int lastPosition;
    /**
     * The last three pointer x values, newest at index 0, used to get the per-frame movement and
     * the fling speed.
     */
    private int[] positionHistory;
    public boolean dragging;
    private boolean wasMoving;
    private boolean atEdge;
    public int actionCode;
    public int velocity;
    public boolean finished;
    private boolean cancelled;
    public int loadIndex;
    public int index;
    public boolean reversed;
    public boolean[] selected;

    public ListMenu() {
        this.selectButton = new MenuItem("Chọn", 0);
        this.closeButton = new MenuItem("Đóng", 0, MainCanvas.screenWidth - 71, MainCanvas.screenHeight - MenuItem.itemWidth + 1);
        this.focusedButton = null;
        this.hidden = false;
        this.anchorX = 0;
        this.anchorY = 0;
        this.title = "";
        this.pendingIndex = 0;
        this.pressed = false;
        this.stepSize = 1;
        this.positionHistory = new int[3];
    }

    /**
     * title is read right after setItems, so a null title would throw on equals; an empty string
     * skips the text box layout.
     */
    public final void show(final ObjectList items, final int commandArg, final int commandId, final String title, final int mode) {
        this.hidden = false;
        this.commandArg = commandArg;
        this.mode = mode;
        app.map.SoundManager.playSfx(28, app.map.SoundManager.musicVolume);
        this.commandId = commandId;
        this.title = title;
        this.setItems(items);
        if (!this.title.equals("")) {
            this.titleDrawn = false;
            // The box is 20 pixels wider than the text, capped at screenWidth-30 once it passes
            // screenWidth-20, and raised to screenCenterX+20 if narrower than half the screen;
            // lines wrap 40 pixels inside it.
            this.textWidth = FontRenderer.textFont.stringWidth(this.title) + 20;
            if (this.textWidth > MainCanvas.screenWidth - 20) {
                this.textWidth = MainCanvas.screenWidth - 30;
            }
            if (this.textWidth < MainCanvas.screenCenterX) {
                this.textWidth = MainCanvas.screenCenterX + 20;
            }
            this.textPadding = 10;
            this.wrappedLines = FontRenderer.textFont.wrap(this.title, this.textWidth - 40);
            // Up to four wrapped lines fit the fixed 80-pixel box; from five on it grows, e.g. six
            // lines of 15-pixel font give 6*15+20 = 110.
            this.textHeight = 80;
            if (this.wrappedLines.length >= 5) {
                this.textHeight = this.wrappedLines.length * FontRenderer.textFont.getHeight() + 20;
            }
            this.textDirty = false;
        }
    }

    public final void setItems(final ObjectList items) {
        // Layout happens only once per instance until initialized is cleared elsewhere, so calling
        // show again keeps the old items.
        if (this.initialized) {
            return;
        }
        this.reversed = false;
        this.finished = false;
        this.cancelled = false;
        this.touchState = 0;
        MainCanvas.clearFrameInput();
        this.selected = new boolean[items.size()];
        for (int i = 0; i < this.selected.length; ++i) {
            this.selected[i] = false;
        }
        this.changed = false;
        // With no items it returns before items and initialized are set, so update keeps returning
        // early.
        if (items.size() == 0) {
            return;
        }
        this.items = items;
        // itemHeight is the horizontal cell pitch: offsetX, maxScroll and hit-testing all multiply
        // it by an item index along x.
        this.itemHeight = 62;
        this.itemSize = 60;
        for (int i = 0; i < items.size(); ++i) {
            final MenuItem menuItem = (MenuItem)items.get(i);
            menuItem.enabled = false;
            if (Fonts.menuFont.stringWidth(menuItem.label) > this.itemHeight - 8) {
                menuItem.lines = Fonts.menuFont.wrap(menuItem.label, this.itemHeight - 15);
            }
        }
        ListMenu.itemPositions = new int[items.size()];
        // Centres the row, e.g. 3 items on a 240-wide screen give (240-186)/2 = 27; a row wider
        // than the screen starts at x=1.
        this.offsetX = (MainCanvas.screenWidth - items.size() * this.itemHeight) / 2;
        if (this.offsetX <= 0) {
            this.offsetX = 1;
        }
        // Top of the strip, e.g. screenHeight 320 gives 320-60-16+17 = 261, or 258 on pointer
        // devices.
        this.scrollLimit = MainCanvas.screenHeight - this.itemSize - 15 - 1;
        if (MainCanvas.hasPointer) {
            this.scrollLimit -= 3;
        }
        this.scrollLimit += 17;
        for (int j = 0; j < ListMenu.itemPositions.length; ++j) {
            ListMenu.itemPositions[j] = MainCanvas.screenHeight;
        }
        this.initialized = true;
        this.selectedIndex = 0;
        // E.g. 6 items on a 240-wide screen give 372-240 = 132 pixels of scroll; a row that fits
        // gives 0.
        ListMenu.maxScroll = items.size() * this.itemHeight - MainCanvas.screenWidth;
        if (ListMenu.maxScroll < 0) {
            ListMenu.maxScroll = 0;
        }
        ListMenu.scrollY = 0;
        ListMenu.scrollTarget = 0;
        ListMenu.scrollSpeed = 50;
        // Width of the touch area passed to isPointerIn, never wider than the screen minus 2.
        this.lastBound = items.size() * this.itemHeight - 1;
        if (this.lastBound > MainCanvas.screenWidth - 2) {
            this.lastBound = MainCanvas.screenWidth - 2;
        }
        if (MainCanvas.hasPointer) {
            // Pointer devices start with nothing highlighted; a tap or a long press sets the
            // index.
            this.selectedIndex = -1;
        }
    }

    public final boolean isScrolledPastEdge() {
        // While opening, the last item must come up to scrollLimit; after reversed is set, it must
        // get back down to screenHeight.
        if (!this.reversed && ListMenu.itemPositions[ListMenu.itemPositions.length - 1] > this.scrollLimit) {
            return true;
        }
        if (this.reversed && ListMenu.itemPositions[ListMenu.itemPositions.length - 1] < MainCanvas.screenHeight) {
            return true;
        }
        return false;
    }

    public final void update() {
        if (!this.initialized) {
            return;
        }
        if (this.isScrolledPastEdge()) {
            return;
        }
        boolean selectionChanged = false;
        // Keys 2 and 4 step left and keys 8 and 6 step right, wrapping at both ends.
        if (!MainCanvas.keyDown[2] && !MainCanvas.keyDown[4]) {
            if (!MainCanvas.keyDown[8] && !MainCanvas.keyDown[6]) {
                if (MainCanvas.keyDown[5]) {
                    final MenuItem focusedButton = this.focusedButton;
                    this.actionCode = 2;
                }
                else if (MainCanvas.keyDown[12]) {
                    if (this.isScrolledPastEdge()) {
                        return;
                    }
                    // A select button with a positive type sends its command; otherwise actionCode
                    // 2 is left for the caller.
                    if (this.selectButton.type > 0) {
                        this.handleCommand(this.selectButton.type, this.selectButton.data);
                    }
                    else {
                        this.actionCode = 2;
                    }
                    MainCanvas.clearFrameInput();
                }
                else {
                    final boolean changed = this.changed;
                    if (MainCanvas.keyDown[13]) {
                        if (this.isScrolledPastEdge()) {
                            return;
                        }
                        if (!this.cancelled) {
                            this.cancelled = true;
                        }
                        // Closing only sets reversed and cancelled; checking isScrolledPastEdge
                        // first keeps a close from starting while the strip is still coming in.
                        this.reversed = true;
                        MainCanvas.clearFrameInput();
                    }
                }
            }
            else {
                selectionChanged = true;
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = 0;
                }
            }
        }
        else {
            selectionChanged = true;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
        }
        if (selectionChanged) {
            // Puts the selected cell's right edge at mid-screen, e.g. index 3, width 240:
            // 186+62-120 = 128, then clamped to 0..maxScroll.
            ListMenu.scrollY = this.selectedIndex * this.itemHeight + this.itemHeight - MainCanvas.screenWidth / 2;
            if (ListMenu.scrollY > ListMenu.maxScroll) {
                ListMenu.scrollY = ListMenu.maxScroll;
            }
            if (ListMenu.scrollY < 0) {
                ListMenu.scrollY = 0;
            }
            // At the ends the target is snapped to scrollY so that a stale offset is not carried
            // across the wrap.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                ListMenu.scrollTarget = ListMenu.scrollY;
            }
        }
        final boolean changed3 = this.changed;
        // A drag that starts outside the strip closes the menu the same way as key 13.
        if (MainCanvas.pointerDragged[0] && !MainCanvas.isPointerIn(this.offsetX, this.scrollLimit, this.lastBound, this.itemSize, 0) && !this.dragging) {
            if (this.isScrolledPastEdge()) {
                return;
            }
            this.lastPosition = 0;
            this.stillFrames = 0;
            this.dragging = false;
            MainCanvas.resetPointers();
            this.reversed = true;
            this.cancelled = true;
            MainCanvas.clearFrameInput();
            return;
        }
        else if (MainCanvas.pointerPressed[0]) {
            if (!this.dragging && MainCanvas.isPointerIn(this.offsetX, this.scrollLimit, this.lastBound, this.itemSize, 0)) {
                for (int i = 0; i < this.positionHistory.length; ++i) {
                    this.positionHistory[i] = MainCanvas.pointerX[0];
                }
                this.lastPosition = MainCanvas.pointerX[0];
                this.dragging = true;
                // A press that catches a moving strip only stops it, and wasMoving keeps that
                // press from selecting.
                this.wasMoving = (this.velocity != 0);
                this.velocity = 0;
            }
            else if (this.dragging) {
                ++this.stillFrames;
                // After more than 5 frames held on the press spot, the item under the pointer is
                // picked, e.g. (40+150-1)/62 = 3; setting lastPosition to -1000 keeps this from
                // firing again.
                if (this.stillFrames > 5 && this.lastPosition == MainCanvas.pointerX[0] && !this.wasMoving) {
                    this.lastPosition = -1000;
                    this.selectedIndex = (ListMenu.scrollY + MainCanvas.pointerX[0] - this.offsetX) / this.itemHeight;
                }
                final int n = MainCanvas.pointerX[0] - this.positionHistory[0];
                // Any movement since the last frame clears the highlight, so dragging never leaves
                // a stale pick.
                if (n != 0 && this.selectedIndex != -1) {
                    this.selectedIndex = -1;
                }
                for (int j = this.positionHistory.length - 1; j > 0; --j) {
                    this.positionHistory[j] = this.positionHistory[j - 1];
                }
                this.positionHistory[0] = MainCanvas.pointerX[0];
                ListMenu.scrollY -= n;
                if (ListMenu.scrollY < 0) {
                    ListMenu.scrollY = 0;
                }
                if (ListMenu.scrollY > ListMenu.maxScroll) {
                    ListMenu.scrollY = ListMenu.maxScroll;
                }
                int n2 = n;
                // Past either end the target follows only half the finger movement, giving a
                // rubber-band pull; atEdge flags a pull beyond a third of the screen height below
                // 0.
                if (ListMenu.scrollTarget < 0 || ListMenu.scrollTarget > ListMenu.maxScroll) {
                    n2 /= 2;
                }
                ListMenu.scrollTarget -= n2;
                this.atEdge = (ListMenu.scrollTarget < -(MainCanvas.screenHeight / 3));
            }
        }
        if (MainCanvas.pointerDragged[0] && this.dragging) {
            final int n3 = MainCanvas.pointerX[0] - this.positionHistory[0];
            MainCanvas.pointerDragged[0] = false;
            // Less than 20 pixels of travel counts as a tap: the item under the pointer is
            // selected and actionCode becomes 10.
            if (Math.abs(n3) < 20 && Math.abs(MainCanvas.pointerX[0] - this.lastPosition) < 20 && !this.wasMoving) {
                this.velocity = 0;
                ListMenu.scrollY = ListMenu.scrollTarget;
                this.lastPosition = -1000;
                this.selectedIndex = (ListMenu.scrollY + MainCanvas.pointerX[0] - this.offsetX) / this.itemHeight;
                this.stillFrames = 0;
                this.actionCode = 10;
            }
            else if (this.selectedIndex != -1 && this.stillFrames > 5) {
                this.stillFrames = 0;
                this.actionCode = 1;
            }
            else if (this.selectedIndex == -1 && !this.wasMoving) {
                if (ListMenu.scrollTarget < 0) {
                    ListMenu.scrollY = 0;
                }
                else if (ListMenu.scrollTarget > ListMenu.maxScroll) {
                    ListMenu.scrollY = ListMenu.maxScroll;
                }
                else {
                    // fling speed from the pointer movement over the last recorded positions
                    final int sum = MainCanvas.pointerX[0] - this.positionHistory[0] + (this.positionHistory[0] - this.positionHistory[1]) + (this.positionHistory[1] - this.positionHistory[2]);
                    int duration = 0;
                    if (sum > 10) {
                        duration = 10;
                    }
                    else if (sum < -10) {
                        duration = -10;
                    }
                    this.velocity = -duration * 100;
                }
            }
            this.dragging = false;
            this.stillFrames = 0;
            MainCanvas.pointerDragged[0] = false;
        }
        // Pointer flags and held keys are cleared on each pass that gets this far, so a press is
        // handled in only one frame.
        MainCanvas.resetPointers();
        MainCanvas.clearKeysHeld();
    }

    public final void handleCommand(final int n, final Object o) {
        switch (n) {
            case -1: {
                if (this.commandId == 53) {
                    Effects.play(156, ((Sprite)BattleScreen.player).x, ((Sprite)BattleScreen.player).y);
                }
                // The casts keep only the low bits, so an index of -1 goes out as byte -1 and
                // indexes above 127 wrap.
                PacketSender.getInstance().sendMenuChoice((short)this.commandId, (byte)this.commandArg, (byte)this.selectedIndex);
                break;
            }
        }
    }

    public final void drawOverlay(final Painter graphics, final int type, final int x, final int y, final Object extra) {
    }

    static {
        // Loaded once when the class is loaded and shared by every instance.
        ListMenu.selectButtonImage = MainCanvas.loadImage("/mainImage/btB_0.png");
        ListMenu.closeButtonImage = MainCanvas.loadImage("/mainImage/btB_1.png");
        FontRenderer.fonts[0].getHeight();
    }
}
