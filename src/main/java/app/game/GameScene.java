/*
 * Shows a modal dialog over its parent screen: a framed box with a title bar for the static label,
 * the static message wrapped into lines, a scrolling list of entries built from the static theme,
 * and a row of icons sized from theme.shade. Callers set theme and message before attachTo, which
 * fixes the geometry, buttons, wrapped lines and entries that render and update then read. update
 * sends key codes 12 and 13 and pointer taps to the two buttons, which call back into
 * handleCommand with 0 or 1. Both commands return to the parent and empty the shared entries list;
 * command 1 also sends score to the server first.
 */
package app.game;

import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import app.ui.Fonts;
import net.Packet;
import com.code.main.MainCanvas;
import game.net.handler.ButtonImages;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.ScrollState;
import game.net.handler.ItemEntry;
import app.chat.ChunkManager;

public final class GameScene
extends BaseScreen
implements CommandListener {
    private int left;
    private int top;
    private int width;
    private int height;
    private int entryCount;
    /**
     * Vertical step in pixels between drawn lines: list item lines, the inserted icon row, and the
     * message lines at the top.
     */
    private int lineHeight2 = 12;
    /**
     * Message wrapped to width - 10 in attachTo; render pushes the list area down by 15 pixels for
     * each of these lines.
     */
    private String[] lines;
    /**
     * Title drawn centred in the bar above the box; set by callers, not by this class.
     */
    public static String label = "";
    public static String message = "";
    private static GameScene instance;
    private MenuItem leftButton;
    private MenuItem rightButton;
    private ScrollState scroll = new ScrollState();
    /**
     * Sweep animation state: update sets sweeping and steps selectedR, and render draws highlight
     * frames at selectedR and the two icons before it.
     */
    private boolean sweeping;
    private int selectedR;
    private boolean halfIcon;
    /**
     * Read without a null check in attachTo (buildMenu and shade), so it must be set before the
     * dialog is attached.
     */
    public static ItemEntry theme;
    /**
     * Static, so it is shared by every use of the dialog; attachTo replaces it and both commands
     * empty it.
     */
    private static ObjectList entries = new ObjectList();
    public static int score;

    /**
     * Created on the first call; later calls return the same object, so its fields persist between
     * showings.
     */
    public static GameScene getInstance() {
        if (instance == null) {
            instance = new GameScene();
        }
        return instance;
    }

    @Override
    public final void attachTo(BaseScreen d) {
        super.attachTo(d);
        this.width = 170;
        this.height = 130;
        this.left = MainCanvas.screenWidth / 2 - this.width / 2;
        this.top = MainCanvas.screenHeight / 2 - this.height / 2;
        this.leftButton = new MenuItem(ButtonImages.LEFT_ICON, this, 0);
        this.rightButton = new MenuItem(ButtonImages.RIGHT_ICON, this, 1);
        this.leftButton.setOffset(this.left, this.top + this.height + 2);
        this.rightButton.setOffset(this.left + this.width - MenuItem.itemHeight, this.top + this.height + 2);
        GameScene.entries = GameScene.theme.buildMenu(null, true);
        this.lines = Fonts.body.wrap(GameScene.message, this.width - 10);
        // Each entry is cast to OptionList, and entries without items are skipped. Only items[0]
        // is rewrapped to 150 pixels, and the wrapped lines replace the item array. The first
        // entry gets the list font and a housing style; the rest get the label font and
        // styleForIndex.
        for (int i = 0; i < GameScene.entries.size(); ++i) {
            OptionList ml;
            if ((ml = (OptionList)GameScene.entries.get(i)).items == null) continue;
            if (i == 0) {
                ml.setItems(Fonts.list.wrap(ml.items[0], this.width - 20), ItemEntry.housingForIndex(ml.mode));
            } else {
                ml.setItems(Fonts.label.wrap(ml.items[0], this.width - 20), ItemEntry.styleForIndex(ml.mode));
            }
            ml.getMaxWidth();
        }
        // shade is split into entryCount whole icons plus one extra icon when odd. For example,
        // shade 7 gives 3 icons and sets halfIcon. halfIcon is never cleared here.
        this.entryCount = GameScene.theme.shade;
        if (this.entryCount % 2 != 0) {
            this.halfIcon = true;
        }
        this.entryCount /= 2;
    }

    @Override
    public final void render(Painter g) {
        // The parent is drawn first so the dialog appears on top of it.
        if (super.parent != null) {
            super.parent.render(g);
        }
        // The title bar is a 28-pixel strip directly above the box. Seven 12-pixel tiles from
        // centre - 42 span 84 pixels, end caps sit at centre - 44 and centre + 44 (the right one
        // drawn with transform 2), and three rectangles inset 1 pixel each form its border.
        ChunkManager.drawFramedBox(g, this.left, this.top, this.width, this.height, 60, 60, BattleScreen.backgroundImages[0], false);
        g.setColor(-9751532);
        g.fillRect(this.left, this.top - 28, this.width, 28);
        for (int i = 0; i < 7; ++i) {
            g.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, this.left + this.width / 2 - 42 + i * 12, this.top - 14, Painter.FLAG_2 | Painter.FLAG_4);
        }
        for (int i = 0; i < 3; ++i) {
            g.setColor(ChunkManager.borderColors[i]);
            g.drawRect(this.left + i, this.top - 28 + i, this.width - (i << 1), 28 - (i << 1));
        }
        g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, this.left + this.width / 2 - 44, this.top - 14, Painter.FLAG_2 | Painter.FLAG_4);
        boolean z = GameUtils.debugMode;
        g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, this.left + this.width / 2 + 44, this.top - 14 + 1 - 1, Painter.FLAG_2 | Painter.FLAG_8);
        FontRenderer.smallFont.drawText(g, label, this.left + this.width / 2, this.top - 20 + 1, 2, false);
        g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, this.left + this.width + 1, this.top + 1, Painter.FLAG_32 | Painter.FLAG_8);
        g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, this.left, this.top + 1, Painter.FLAG_32 | Painter.FLAG_4);
        g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, this.left, this.top - 28, Painter.FLAG_16 | Painter.FLAG_4);
        g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, this.left + this.width + 1, this.top - 28, Painter.FLAG_16 | Painter.FLAG_8);
        Painter g2 = g;
        int offsetY = 0;
        // The list area starts below the message: with 2 message lines it is clipped from top + 30
        // with height 120 - 30 = 90.
        int listHeight = this.height - 10;
        MainCanvas.resetGraphics(g2);
        // The scroll state is rebuilt each frame for entries plus two rows of 16 pixels, so it
        // follows changes in entries.
        this.scroll.setup(GameScene.entries.size() + 2, 16, this.left + 6, this.top + this.lines.length * 15 - 5, this.width - 12, this.height - 12, true, 1);
        g2.setClipScaled(this.left + 6, this.top + 5 + this.lines.length * 15 - 5, this.width - 12, listHeight - this.lines.length * 15);
        this.scroll.drawOutline(g2, this.left + 6, this.top + 5 + this.lines.length * 15 - 5, this.width - 12, listHeight - this.lines.length * 15);
        for (int i = 0; i < GameScene.entries.size(); ++i) {
            // Before entry 1 is drawn, the icon row is inserted one line down, with icons 11
            // pixels apart from left + 15 and the half icon after the whole ones. The sweep draws
            // three highlight frames trailing across the icons, each only on a whole icon. For
            // example, with entryCount 3 and selectedR 2, the frames at source y 10, 20 and 30
            // land on icons 2, 1 and 0.
            if (i == 1 && this.entryCount > 0) {
                offsetY += this.lineHeight2;
                for (int r = 0; r < this.entryCount; ++r) {
                    g2.drawRegion(BattleScreen.iconImage, 0, 0, 10, 10, 0, this.left + 15 + r * 11, this.top + offsetY + 3 + this.lines.length * 15 - 5, 3);
                }
                if (this.halfIcon) {
                    g2.drawRegion(BattleScreen.iconImage, 0, 40, 10, 10, 0, this.left + 15 + this.entryCount * 11, this.top + offsetY + 3 + this.lines.length * 15 - 5, 3);
                }
                if (this.sweeping) {
                    if (this.selectedR < this.entryCount) {
                        g2.drawRegion(BattleScreen.iconImage, 0, 10, 10, 10, 0, this.left + 15 + this.selectedR * 11, this.top + offsetY + 3 + this.lines.length * 15 - 5, 3);
                    }
                    if (this.selectedR > 0 && this.selectedR < this.entryCount + 1) {
                        g2.drawRegion(BattleScreen.iconImage, 0, 20, 10, 10, 0, this.left + 15 + (this.selectedR - 1) * 11, this.top + offsetY + 3 + this.lines.length * 15 - 5, 3);
                    }
                    if (this.selectedR >= 2 && this.selectedR < this.entryCount + 2) {
                        g2.drawRegion(BattleScreen.iconImage, 0, 30, 10, 10, 0, this.left + 15 + (this.selectedR - 2) * 11, this.top + offsetY + 3 + this.lines.length * 15 - 5, 3);
                    }
                }
            }
            OptionList ml;
            // An entry is skipped if it, its items, its last item or its font is null. offsetY
            // keeps growing across entries, so each entry's lines start below the previous one's.
            if ((ml = (OptionList)GameScene.entries.get(i)) != null && ml.items != null) {
                Fonts fonts = ml.font;
                if (ml.items == null || ml.items[ml.items.length - 1] == null || fonts == null || ml.items[ml.items.length - 1] == null) continue;
                for (int j = 0; j < ml.items.length; ++j) {
                    fonts.drawString(g2, ml.items[j], this.left + 10, this.lines.length * 15 + this.top + 10 + offsetY - 5, 0);
                    offsetY += this.lineHeight2;
                }
            }
        }
        // The clip and graphics state are reset so the buttons and message lines below are not cut
        // off by the list clip.
        Painter.initialize();
        MainCanvas.resetGraphics(g2);
        MainCanvas.resetGraphics(g);
        if (this.leftButton != null) {
            this.leftButton.paint(g);
        }
        if (this.rightButton != null) {
            this.rightButton.paint(g);
        }
        int ptr = 0;
        int i = 0;
        // Message lines are drawn 12 pixels apart from top + 7, while the list offset reserves 15
        // pixels per line.
        while (i < this.lines.length) {
            Fonts.body.drawString(g, this.lines[i], this.left + 10, this.top + 7 + ptr, 0);
            ptr += this.lineHeight2;
            ++i;
        }
        // The base class draws last, on top of the dialog.
        super.render(g);
    }

    @Override
    public final void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    @Override
    public final void update() {
        if (MainCanvas.consumeKey(12)) {
            this.leftButton.activate();
        }
        if (MainCanvas.consumeKey(13)) {
            this.rightButton.activate();
        }
        // Scroll input is taken only while the pointer is inside the box, but tick runs every
        // frame so motion continues.
        if (MainCanvas.isPointerIn(this.left, this.top, this.width, this.height, 0)) {
            this.scroll.update();
        }
        this.scroll.tick();
        // every 80 frames a highlight sweeps once across the icon row
        if (MainCanvas.frameCounter % 80 == 0) {
            this.sweeping = true;
        }
        // The sweep steps every second frame and stops once selectedR passes entryCount + 2. With
        // entryCount 3, selectedR runs from 1 to 6, then resets, which takes 12 frames.
        if (this.sweeping && MainCanvas.frameCounter % 2 == 0 && ++this.selectedR > this.entryCount + 2) {
            this.selectedR = 0;
            this.sweeping = false;
        }
        // The parent keeps updating behind the dialog.
        if (super.parent != null) {
            super.parent.update();
        }
        if (MainCanvas.hasPointer) {
            // When updateLabel reports true for a button, pointerDragged[0] is cleared and then
            // the button is activated.
            if (this.leftButton != null && this.updateLabel(this.leftButton)) {
                MainCanvas.pointerDragged[0] = false;
                if (this.leftButton != null) {
                    this.leftButton.activate();
                }
            }
            if (this.rightButton != null && this.updateLabel(this.rightButton)) {
                MainCanvas.pointerDragged[0] = false;
                if (this.rightButton != null) {
                    this.rightButton.activate();
                }
            }
        }
        super.update();
    }

    @Override
    public final void handleCommand(int command, Object object) {
        switch (command) {
            case 0: {
                super.parent.show();
                GameScene.entries.items.removeAllElements();
                break;
            }
            case 1: {
                // Opcode 63 carries score as one int. Exceptions from writing or sending are
                // ignored, so the dialog closes whether or not the send worked.
                PacketSender sender = PacketSender.getInstance();
                int value = score;
                Packet packet = PacketSender.createPacket((byte)63);
                try {
                    packet.out.writeInt(value);
                    sender.connection.send(packet);
                    packet.release();
                }
                catch (Exception exception) {
                }
                super.parent.show();
                GameScene.entries.items.removeAllElements();
            }
        }
    }

}
