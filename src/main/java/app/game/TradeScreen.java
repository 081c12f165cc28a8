/*
 * Runs a trade window drawn over a parent screen, with three tabs: the player's own items, the
 * offer being built, and the partner's offer with money. onEnter computes the layout once. render
 * paints, in order, the parent, the tiled panel, the tabs, the frames, the active tab's grid and
 * buttons, the tooltip column and a money readout. update ticks both scroll states, switches tabs
 * on taps and activates buttons, whose ids 0 to 3 and the prompt's 20 are the cases of
 * handleCommand. moveFocus picks the grid cell, fills the tooltip through showTooltip and watches
 * the close button. attachTo starts a session and clears both offer lists; close ends it and shows
 * the parent again.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChunkManager;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import app.ui.ChatInput;
import app.ui.Fonts;
import com.code.main.MainCanvas;
import game.net.handler.ButtonImages;
import game.net.handler.Choice;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.ScrollResult;
import game.net.handler.ScrollState;
import game.net.handler.Sprite;
import game.net.handler.ItemEntry;

/**
 * getInstance hands out one shared instance. The public lists, money, cell counts and lock flags
 * are set from outside and read here; attachTo also empties partnerItems and resets the money and
 * both lock flags.
 */
public final class TradeScreen extends BaseScreen implements CommandListener {

    /**
     * Panel bounds in screen pixels, centred on the canvas by onEnter; most other positions are
     * derived from these four values.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    /**
     * With the values set in onEnter, bodyHeight is 200 - (35 + 5) = 160, the height of both
     * frames under the header.
     */
    private int headerHeight;
    private int bodyHeight;
    private int padding;
    private int innerX;
    private int innerY;
    /**
     * Width of the right-hand info column: 200 - 5 * 26 - 2 = 68, which leaves 132 pixels on the
     * left for the item grid.
     */
    private int listWidth;
    /**
     * Holds TradeTab objects in tab order; a position in this list is the value stored in tab.
     */
    public List tabs;
    private TradeTab selectedTab;
    /**
     * 0 shows own items, 1 the offer being built and 2 the partner's offer. It picks what render
     * draws, which list moveFocus reads and which buttons update serves.
     */
    private int tab;

    /**
     * itemGrid scrolls the cell grid and reports taps on it; offerGrid scrolls the tooltip text
     * column.
     */
    private ScrollState itemGrid;
    private ScrollState offerGrid;

    private static TradeScreen instance;
    public int columns;
    private int cellSize;
    private int infoY;
    private int infoHeight;
    /**
     * Number of text rows the tooltip needs, counted by showTooltip; render gives the tooltip
     * scroll one more row than this.
     */
    private int lineCount;
    /**
     * OptionList rows of the current tooltip, replaced by showTooltip. A null row, or one with no
     * strings, is drawn as a separator rule.
     */
    private ObjectList offeredItems;

    /**
     * Star icon layout computed by showTooltip from the item's shade. leftCount and rightCount are
     * full icons per row, totalCount and rightTotal are the star counts before halving, and each
     * half flag adds one half icon to its row.
     */
    private int leftCount;
    private int rightCount;
    private int rightTotal;
    private int totalCount;
    private int lineHeight3;
    private boolean hasHalfLeft;
    private boolean hasHalfRight;
    private boolean tooltipVisible;

    /**
     * Coin amount typed on the offer tab; command 2 parses it as an int, and an empty text counts
     * as 0.
     */
    private ChatInput amountInput;
    /**
     * These are static and rebuilt by every onEnter with this instance as listener; the ids 0 to 3
     * given to them are the cases handleCommand receives.
     */
    private static MenuItem submitButton;
    private static MenuItem cancelButton;
    private static MenuItem offerButton;
    private static MenuItem unlockButton;

    /**
     * ownItems is the inventory shown on tab 0, items holds the offer built on tab 1 from copies
     * made by addItem, and partnerItems holds the other side's offer shown on tab 2.
     */
    public ObjectList ownItems;
    private ObjectList items;
    public ObjectList partnerItems;
    public int partnerMoney;
    /**
     * Cells drawn for the own-items grid; the other two grids always use offerCellCount, which
     * onEnter sets to 25.
     */
    public int ownCellCount;
    public int offerCellCount;
    /**
     * While selfLocked is set, the offer controls are neither drawn nor served. Only when both
     * flags are set is the unlock button shown and command 3 sent.
     */
    public boolean selfLocked;
    public boolean partnerLocked;
    private boolean closePressed;

    private int closeX;
    private int closeY;
    private int closeWidth;
    private int closeHeight;
    /**
     * Set by attachTo and cleared by close, so close does its work only once per session.
     */
    private boolean pendingOpen;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static TradeScreen getInstance() {
        if (instance == null) {
            instance = new TradeScreen();
        }
        return instance;
    }

    public TradeScreen() {
        onEnter();
    }


    /**
     * Recomputes every layout value and replaces the tab list, both scroll states, the offer list,
     * the tooltip rows, the input and the four buttons, so a half-built offer held before is
     * dropped.
     */
    public final void onEnter() {
        panelWidth = 200;
        panelHeight = 200;
        // Centres the 200 by 200 panel: on a 240-wide canvas panelX is 120 - 100 = 20.
        panelX = MainCanvas.screenWidth / 2 - panelWidth / 2;
        panelY = MainCanvas.screenHeight / 2 - panelHeight / 2;

        headerHeight = 35;
        padding = 5;
        bodyHeight = panelHeight - (headerHeight + padding);

        columns = 5;
        cellSize = 26;
        lineHeight3 = 12;
        // Five columns by five rows gives 25 cells for the offer and partner grids.
        offerCellCount = columns * 5;

        listWidth = panelWidth - columns * cellSize - 2;
        // innerX is panelX + 132, the left edge of the info column.
        innerX = panelX + (panelWidth - listWidth);
        innerY = panelY + headerHeight + padding;
        infoY = innerY;
        infoHeight = bodyHeight;

        // j is half the image height and k is its width. render uses closeHeight (j) as both the
        // frame height and the source Y of the pressed frame, and closeWidth (k) as the width.
        int j = Painter.imageHeight(BattleScreen.commandImages[4]) / 2;
        int k = Painter.imageWidth(BattleScreen.commandImages[4]);
        // The close button's right edge lines up with the panel's right edge, and its bottom sits
        // 3 px above the panel top.
        closeX = panelX + panelWidth - k;
        closeY = panelY - j - 3;
        closeHeight = j;
        closeWidth = k;

        tabs = new ArrayList();
        itemGrid = new ScrollState();
        offerGrid = new ScrollState();
        offeredItems = new ObjectList((byte) 0);
        items = new ObjectList((byte) 0);

        amountInput = new ChatInput();
        amountInput.width = 100;
        amountInput.height = BaseScreen.lineHeight + 4;
        amountInput.posX = panelX + 10;
        // The input's bottom lands at innerY + 25, the same y as the divider render draws under
        // it.
        amountInput.posY = innerY + (25 - amountInput.height);
        amountInput.placeholder = "Nhập xu muốn gửi";

        submitButton = new MenuItem(ButtonImages.submit, this, 0);
        cancelButton = new MenuItem(ButtonImages.cancel, this, 1);
        offerButton = new MenuItem(ButtonImages.offer, this, 2);
        unlockButton = new MenuItem(ButtonImages.unlock, this, 3);
        // All buttons sit 3 px below the panel. Submit, offer and unlock share the right-aligned
        // slot, which works because unlock shows only while selfLocked and the other two only
        // while not. Cancel sits left of offer with a 3 px gap.
        submitButton.setOffset(panelX + panelWidth - submitButton.width, panelY + panelHeight + 3);
        offerButton.setOffset(panelX + panelWidth - offerButton.width, panelY + panelHeight + 3);
        unlockButton.setOffset(panelX + panelWidth - unlockButton.width, panelY + panelHeight + 3);
        cancelButton.setOffset(panelX + panelWidth - cancelButton.width - offerButton.width - 3, panelY + panelHeight + 3);
        buildTabs();
    }

    /**
     * Three 50-pixel tabs, 60 pixels apart, start 10 px in from the panel's left edge, with their
     * tops 12 px above the middle of the header.
     */
    private void buildTabs() {
        tabs.clear();
        int i = panelY + headerHeight / 2 - 12;
        int j = panelX + 10;
        TradeTab menuItem2 = new TradeTab("Hành trang", j, i, 50);
        tabs.add(menuItem2);
        tabs.add(new TradeTab("Bản thân", j += 60, i, 50));
        tabs.add(new TradeTab("Đối phương", j += 60, i, 50));
        selectTab(0);
    }

    /**
     * Ids: 0 adds the selected own item, asking for an amount when its level is over 1. 1 removes
     * the selected entry from the offer, 2 sends the offer, 3 unlocks, and 20 is the Ok of the
     * amount prompt.
     */
    public final void handleCommand(int i, Object obj) {
        switch (i) {
            case 1:
                // Here selectedIndex indexes the offer list. The loop removes the first entry with
                // the same objectId, which addItem keeps unique, so it is the selected entry
                // itself.
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    ItemEntry villager = (ItemEntry) items.get(selectedIndex);
                    for (int i0 = 0; i0 < items.size(); i0++) {
                        ItemEntry villager0 = (ItemEntry) items.get(i0);
                        if (villager0.objectId == villager.objectId) {
                            items.remove(villager0);
                            break;
                        }
                    }
                }
                break;
            case 2:
                if (!selfLocked) {
                    try {
                        int i1 = 0;
                        // An empty field sends 0 coins; non-numeric text throws and lands in the
                        // catch, which shows the same message as a negative amount.
                        if (!amountInput.text.isEmpty()) {
                            i1 = Integer.parseInt(amountInput.text);
                        }
                        if (i1 < 0) {
                            MainCanvas.showOk("Số xu nhập vào không phù hợp.");
                            break;
                        }
                        // The whole offer list goes out together with the amount.
                        PacketSender.getInstance().sendTrade(0, null, i1, items);
                    } catch (Exception ex) {
                        MainCanvas.showOk("Số xu nhập vào không phù hợp.");
                    }
                }
                break;
            case 0:
                if (selectedIndex >= 0 && selectedIndex < ownItems.size()) {
                    ItemEntry villager = (ItemEntry) ownItems.get(selectedIndex);
                    if (villager == null) {
                        return;
                    }
                    // Level is compared with the amount typed later, so it acts as an available
                    // count. Above 1 the player is asked how many, and the dialog's Ok comes back
                    // as command 20; otherwise the entry is added with its own level.
                    if (villager.level > 1) {
                        MainCanvas.clearDialog();
                        MainCanvas.settingsScreen.open("Nhập số lượng", new MenuItem("Ok", this,
                                20), 1, true);
                        MainCanvas.settingsScreen.register();
                        MainCanvas.mainMenu.scrollY = 0;
                        return;
                    }
                    addItem(villager, -1);
                }
                break;
            case 3:
                // Same condition under which render draws the unlock button and update serves it.
                if (selfLocked && partnerLocked) {
                    PacketSender.getInstance().sendTradeAction(1);
                }
                break;
            case 4:
            default:
                break;
            case 20:
                try {
                    // The dialog is cleared before the text is checked, so an empty or bad entry
                    // still closes it.
                    String s = MainCanvas.settingsScreen.content.text;
                    MainCanvas.clearDialog();
                    if (s.equals("")) {
                        return;
                    }
                    int i2 = Integer.parseInt(s);
                    if (i2 < 0) {
                        MainCanvas.showOk("Số lượng không phù hợp.");
                        break;
                    }
                    if (selectedIndex >= 0 && selectedIndex < ownItems.size()) {
                        ItemEntry villager = (ItemEntry) ownItems.get(selectedIndex);
                        // The typed amount must not exceed the entry's level; 0 passes this check
                        // and adds a copy with level 0.
                        if (villager.level < i2) {
                            MainCanvas.showOk("Số lượng không đủ.");
                            break;
                        }
                        addItem(villager, i2);
                    }
                } catch (Exception ex) {
                    MainCanvas.showOk("Có lỗi xảy ra, vui lòng chỉ nhập số.");
                }
                break;
        }
    }

    /**
     * An item id may appear only once in the offer. A new ItemEntry and new Choice objects are
     * built, so changing the offered copy's level or choices leaves the entry in ownItems as it
     * was.
     */
    private void addItem(ItemEntry villager, int i) {
        // Duplicates are found by objectId alone, so a second add of the same item only shows a
        // message.
        for (int i0 = 0; i0 < items.size(); i0++) {
            ItemEntry villager0 = (ItemEntry) items.get(i0);
            if (villager0.objectId == villager.objectId) {
                MainCanvas.showOk("Đã có item này.");
                return;
            }
        }
        ItemEntry villager1;
        (villager1 = new ItemEntry()).objectId = villager.objectId;
        ((Sprite) villager1).objectType = ((Sprite) villager).objectType;
        villager1.price = villager.price;
        villager1.relation = villager.relation;
        villager1.name = villager.name;
        villager1.marked = villager.marked;
        villager1.shade = villager.shade;
        villager1.spriteId = villager.spriteId;
        villager1.housing = villager.housing;
        villager1.isMale = villager.isMale;
        villager1.isAdult = villager.isAdult;
        villager1.rank = villager.rank;
        // -1 copies the whole level; any other value is the amount chosen in the prompt.
        villager1.level = i == -1 ? villager.level : i;

        for (int i2 = 0; i2 < villager.items.size(); i2++) {
            Choice choice = (Choice) villager.items.get(i2);
            Choice choice0 = new Choice();
            choice0.itemIndex = choice.itemIndex;
            choice0.flags = choice.flags;
            choice0.count = choice.count;
            choice0.extra = choice.extra;
            villager1.items.add(choice0);
        }
        items.add(villager1);
    }

    /**
     * Each layer covers the earlier ones: the parent first so the panel sits over it, then
     * background, tabs, frames, divider, tab content, tooltip column, close button and money
     * readout.
     */
    public final void render(Painter d) {
        if (super.parent != null) {
            super.parent.render(d);
        }
        MainCanvas.resetGraphics(d);
        d.setClipRect(panelX, panelY, panelWidth, panelHeight);
        d.setClipScaled(panelX, panelY, panelWidth, panelHeight);

        // panelWidth / 32 + 1 = 7 tiles per axis cover the 200 px, and the clip set above cuts off
        // the last tile's overflow; every row is shifted 5 px up.
        for (int i = 0; i < panelWidth / 32 + 1; i++) {
            for (int i2 = 0; i2 < panelHeight / 32 + 1; i2++) {
                d.drawImage(BattleScreen.bgImage, panelX + (i << 5), panelY + (i2 << 5) - 5, 0);
            }
        }

        for (TradeTab menuItem : (List<TradeTab>) tabs) {
            Painter d1 = d;
            TradeTab menuItem0 = menuItem;
            // Despite its name, x holds a y coordinate, 13 px below the tab's top; both the pieces
            // and the label are placed from it.
            int x = menuItem0.y + 13;
            // Rounds the width up to 12-pixel pieces: a 50-wide tab gives 4 + 1 = 5. Pieces 1 to 3
            // come from the middle strip of the image, and the two ends are covered by the caps
            // drawn after the loop.
            int i2 = menuItem.itemWidth / 12 + (menuItem.itemWidth % 12 == 0 ? 0 : 1);

            for (int i3 = 0; i3 < i2; i3++) {
                if (i3 == 0 || i3 == i2 - 1) {
                    continue;
                }
                d1.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, menuItem0.x + i3 * 12, x,
                        Painter.FLAG_2 | Painter.FLAG_4);
            }

            d1.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, menuItem0.x, x,
                    Painter.FLAG_2 | Painter.FLAG_4);
            boolean flag = GameUtils.debugMode;
            // The right cap reuses the left cap's region with transform 2 and the opposite
            // horizontal anchor, so one piece of the image serves both ends.
            d1.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, menuItem0.x
                            + menuItem0.itemWidth, x, Painter.FLAG_2 | Painter.FLAG_8);

            // The active tab's label uses Fonts.body, the others FontRenderer.regular, both
            // centred on the tab.
            if (menuItem.isSelected) {
                Fonts.body.drawString(d, menuItem.text, menuItem.x + menuItem.itemWidth / 2, x
                        - 6, Painter.FLAG_2);
            } else {
                FontRenderer.regular.drawText(d, menuItem.text, menuItem.x + menuItem.itemWidth
                                / 2, x - 6, Painter.FLAG_2, false);
            }
        }
        Painter d8 = d;
        TradeScreen frameScreen = this;
        d8.setColor(-11262464);
        // Draws three frames: the header strip, the left grid area (134 px wide, overlapping the
        // info column by 2 px) and the info column.
        drawFrame(d8, frameScreen.panelX, frameScreen.panelY, frameScreen.panelWidth, frameScreen.headerHeight, true);
        drawFrame(d8, frameScreen.panelX, frameScreen.innerY, frameScreen.panelWidth - frameScreen.listWidth + 2, frameScreen.bodyHeight, true);
        drawFrame(d8, frameScreen.innerX, frameScreen.innerY, frameScreen.listWidth, frameScreen.bodyHeight, true);

        Painter d2 = d;
        TradeScreen tabScreen = this;
        // i2 is the left-area width plus one, 133; u is the divider's y, 25 px below the top of
        // the body.
        int i2 = panelWidth - tabScreen.listWidth + 1;
        int u = tabScreen.innerY + 25;
        int cy = tabScreen.panelX + 2;
        int cx = tabScreen.panelX + i2;
        int y0 = u;
        int x0 = cx;
        int cy0 = u;
        int cx0 = cy;
        Painter d3 = d2;
        // z is set for a horizontal line and z0 for a vertical one, so the second and third
        // strokes are offset across the line. Here both ends share y = u, which gives strokes at u
        // and u + 2 in one colour and u + 1 in the other, from panelX + 2 to panelX + 133.
        int z = cy0 == y0 ? 1 : 0;
        int z0 = cx0 == x0 ? 1 : 0;
        d3.setColor(-9751532);
        d3.drawLine(cx0, cy0, x0, y0);
        d3.drawLine(z0 != 0 ? cx0 + 2 : cx0, z != 0 ? cy0 + 2 : cy0, z0 != 0 ? x0 + 2 : x0,
                z != 0 ? y0 + 2 : y0);
        d3.setColor(-4034289);
        d3.drawLine(z0 != 0 ? cx0 + 1 : cx0, z != 0 ? cy0 + 1 : cy0, z0 != 0 ? x0 + 1 : x0,
                z != 0 ? y0 + 1 : y0);

        switch (tabScreen.tab) {
            case 0:
                // Centred over the left area, 7 px below the top of the body.
                Fonts.body.drawString(d3, "Chọn vật phẩm để giao dịch", tabScreen.panelX + i2 / 2,
                                tabScreen.innerY + 13 - 6,
                                Painter.FLAG_2);
                // The own-items tab passes ownCellCount as the cell count, while the other two
                // tabs always pass offerCellCount.
                tabScreen.drawItemGrid(d3, tabScreen.ownItems, tabScreen.ownCellCount, i2, u);
                if (!selfLocked) {
                    submitButton.paint(d3);
                }
                break;
            case 1:
                // The offer tab shows the coin input above the grid of entries added through
                // addItem.
                tabScreen.amountInput.render(d3);
                tabScreen.drawItemGrid(d3, tabScreen.items, tabScreen.offerCellCount, i2, u);
                if (!selfLocked) {
                    offerButton.paint(d3);
                    cancelButton.paint(d3);
                }
                break;
            case 2:
                // Until the partner locks, only the notice is drawn; their money and grid stay
                // hidden.
                if (!tabScreen.partnerLocked) {
                    Fonts.body.drawString(d3, "Đối phương chưa khóa giao dịch", tabScreen.panelX + i2 / 2,
                                    tabScreen.innerY + 13 - 6,
                                    Painter.FLAG_2);
                } else {
                    int i3 = tabScreen.innerY + 13 - 3;
                    int i4 = tabScreen.panelX + 10;
                    String s = ChunkManager.formatNumber(tabScreen.partnerMoney);
                    int i5 = 0;
                    boolean vibrate = GameUtils.vibrateEnabled;
                    // With sound on, the figure is raised by one pixel; it is drawn 15 px right of
                    // the coin image.
                    if (GameUtils.soundEnabled) i5 = -1;
                    d3.drawRegion(BattleScreen.moneyImage, 0, 7, 9, 7, 0, i4, i3, 0);
                    Fonts.body.drawString(d3, s, i4 + 15, i3 + i5 - 1, 0);
                    tabScreen.drawItemGrid(d3, tabScreen.partnerItems, tabScreen.offerCellCount, i2, u);
                    break;
                }
                break;
        }
        if (tabScreen.selfLocked && tabScreen.partnerLocked) {
            unlockButton.paint(d3);
        }
        Painter d4 = d;
        TradeScreen tooltipScreen = this;
        if (tooltipScreen.tooltipVisible) {
            Fonts.small.drawString(d4, " ", -10, -10, 1);
            MainCanvas.resetGraphics(d);
            // Rebuilt every frame with one more row than lineCount, so the scroll range follows
            // the latest showTooltip result.
            tooltipScreen.offerGrid.setup(tooltipScreen.lineCount + 1, tooltipScreen.lineHeight3, tooltipScreen.innerX, tooltipScreen.infoY, tooltipScreen.listWidth
                            , tooltipScreen.infoHeight - 8, true, 0);

            // Clips to the info column's scroll view before its outline and rows are drawn.
            d4.setClipScaled(tooltipScreen.offerGrid.touchX, tooltipScreen.offerGrid.touchY + 2, tooltipScreen.offerGrid.viewW,
                    tooltipScreen.offerGrid.viewH + 4);
            tooltipScreen.offerGrid.drawOutline(d4, tooltipScreen.offerGrid.touchX, tooltipScreen.offerGrid.touchY + 2,
                    tooltipScreen.offerGrid.viewW, tooltipScreen.offerGrid.viewH + 4);
            int i4;
            OptionList offer;
            i4 = 0;
            // i4 is the running y offset inside the column. Each text line adds lineHeight3 (12
            // px), and a separator adds the same amount in two halves around its rule.
            for (int i3 = 0; i3 < tooltipScreen.offeredItems.size(); i3++) {
                offer = (OptionList) tooltipScreen.offeredItems.get(i3);
                int i11;
                if ((offer != null) && (offer.items != null)) {
                    Fonts font = offer.font;
                    // The second row carries the stars. One blank line is skipped first, then full
                    // icons come from the top of iconImage and half icons from y 40, 11 px apart
                    // starting at innerX + 15.
                    if (i3 == 1) {
                        i4 += tooltipScreen.lineHeight3;
                        int i12;
                        if (tooltipScreen.totalCount > 1) {
                            for (i12 = 0; i12 < tooltipScreen.leftCount; i12++) {
                                d4.drawRegion(BattleScreen.iconImage, 0, 0, 10, 10, 0, tooltipScreen.innerX + 15 + i12 * 11,
                                        tooltipScreen.infoY + i4 + 3, 3);
                            }
                        }
                        if (tooltipScreen.hasHalfLeft) {
                            d4.drawRegion(BattleScreen.iconImage, 0, 40, 10, 10, 0, tooltipScreen.innerX + 15
                                            + (tooltipScreen.totalCount > 1 ? tooltipScreen.leftCount * 11 : 0),
                                    tooltipScreen.infoY + i4 + 3,
                                    3);
                        }
                        // A second star row appears only when showTooltip moved stars into
                        // rightCount, which happens only for seaLevel 55.
                        if (tooltipScreen.rightCount > 0) {
                            i4 += tooltipScreen.lineHeight3;
                            if (tooltipScreen.rightTotal > 1) {
                                for (i11 = 0; i11 < tooltipScreen.rightCount; i11++) {
                                    d4.drawRegion(BattleScreen.iconImage, 0, 0, 10, 10, 0, tooltipScreen.innerX + 15 + i11 * 11,
                                            tooltipScreen.infoY + i4 + 3, 3);
                                }
                            }
                            if (tooltipScreen.hasHalfRight) {
                                d4.drawRegion(BattleScreen.iconImage, 0, 40, 10, 10, 0, tooltipScreen.innerX + 15
                                                + (tooltipScreen.rightTotal > 1 ? tooltipScreen.rightCount * 11 : 0),
                                        tooltipScreen.infoY + i4 + 3, 3);
                            }
                        }
                    }
                    if (offer.items[offer.items.length - 1] != null) {
                        if (font != null && offer.items[offer.items.length - 1] != null) {
                            // Style 3 switches the row to Fonts.tiny and suppresses the arrow. Any
                            // other style of 0 or more picks arrowImages[selected], drawn 1 px
                            // right of the last line, whose width is measured in the font finally
                            // chosen.
                            if (offer.selected >= 0 && offer.selected == 3) {
                                font = Fonts.tiny;
                            }
                            i11 = font.stringWidth(offer.items[offer.items.length - 1]);
                            for (int i12 = 0; i12 < offer.items.length; i12++) {
                                font.drawString(d4, offer.items[i12], tooltipScreen.innerX + 10, tooltipScreen.infoY + 10 + i4, 0);
                                i4 += tooltipScreen.lineHeight3;
                            }
                            if ((offer.selected >= 0) && (offer.selected != 3)) {
                                // i4 has already moved past the last line, so subtracting
                                // lineHeight3 places the arrow beside that line, 2 px lower than
                                // its text.
                                d4.drawImage(BattleScreen.arrowImages[offer.selected], tooltipScreen.innerX + 10 + i11 + 1,
                                        tooltipScreen.infoY + 12 + i4 - tooltipScreen.lineHeight3, 0);
                            }
                        }
                    }
                } else {
                    // separator line between option groups
                    d4.setColor(-1136094);
                    d4.fillRect(tooltipScreen.innerX + 15, tooltipScreen.infoY + 10 + (i4 += tooltipScreen.lineHeight3 / 2),
                            tooltipScreen.listWidth - 30,
                            1);
                    i4 += tooltipScreen.lineHeight3 / 2;
                }
            }
            // Clears the scroll clip before the close button and money are drawn.
            Painter.initialize();
            MainCanvas.resetGraphics(d4);
        }
        d.fillRect(0, 0, 0, 0);

        if (MainCanvas.hasPointer) {
            // The source Y switches between 0 and closeHeight to pick the upper or lower half of
            // the image while the pointer is held on it.
            d.drawRegion(BattleScreen.commandImages[4], 0, closePressed ? closeHeight : 0,
                    closeWidth, closeHeight, 0, closeX, closeY, 0);
        }
        Painter d6 = d;
        TradeScreen moneyScreen = this;
        // Two player figures, bonusStat and iconId, are drawn in two rows about 10 px apart, 42 px
        // in from the panel's right edge, each beside its own part of moneyImage.
        int i8 = closeY + 2;
        int i9 = moneyScreen.panelX + moneyScreen.panelWidth - 42;
        String s0 = ChunkManager.formatNumber(BattleScreen.player.bonusStat);
        String s1 = ChunkManager.formatNumber(BattleScreen.player.iconId);
        int i10 = 0;
        boolean vibrate0 = GameUtils.vibrateEnabled;
        if (GameUtils.soundEnabled) i10 = -1;
        d6.drawRegion(BattleScreen.moneyImage, 0, 7, 9, 7, 0, i9 + 5, i8, 0);
        FontRenderer.bold.drawText(d6, s0, i9, i8 + i10 - 1, 1, false);
        d6.drawRegion(BattleScreen.moneyImage, 0, 0, 9, 7, 0, i9 + 5, i8 + 11, 0);
        FontRenderer.bold.drawText(d6, s1, i9, i8 + 10 + i10, 1, false);
        MainCanvas.resetGraphics(d);
    }

    /**
     * Draws three nested rectangles, the outer and inner one in one colour and the middle one in
     * another. Then an 8 by 8 corner piece is placed on each corner, turned by transforms 7, 1, 0
     * and 2, so one image fits all four corners.
     */
    private static void drawFrame(Painter d, int i, int i2, int i3, int i4, boolean flag) {
        d.setColor(-9751532);
        d.drawRect(i, i2, i3, i4);
        d.drawRect(i + 2, i2 + 2, i3 - 4, i4 - 4);
        d.setColor(-4034289);
        d.drawRect(i + 1, i2 + 1, i3 - 2, i4 - 2);
        d.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, i + i3 + 1, i2 + i4 + 1,
                Painter.FLAG_8 | Painter.FLAG_32);
        d.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, i, i2 + i4 + 1, Painter.FLAG_4
                | Painter.FLAG_32);
        d.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, i, i2, Painter.FLAG_4
                | Painter.FLAG_16);
        d.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, i + i3 + 1, i2, Painter.FLAG_8
                | Painter.FLAG_16);
    }

    /**
     * i is the number of cells drawn, i2 the width used to centre the empty message, and i3 the
     * divider's y; the grid starts 3 px below it at panelX + 2.
     */
    private void drawItemGrid(Painter d, ObjectList list, int i, int i2, int i3) {
        Fonts.small.drawString(d, " ", -10, -10, 1);
        if (i > 0 && list.size() > 0) {
            // Rows round up: 12 cells give 2 + 1 = 3 rows and 25 give 5. The view is five rows
            // tall, so only more than 25 cells scroll.
            int rows = i / columns + (i % columns != 0 ? 1 : 0);
            int i5 = panelX + 2;
            int i6 = i3 + 3;
            itemGrid.setup(rows, cellSize, i5, i6, columns * cellSize, 5 * cellSize, true, columns);
            d.setClipScaled(itemGrid.touchX - 1, itemGrid.touchY, itemGrid.viewW + 2, itemGrid.viewH + 2);
            itemGrid.drawOutline(d, itemGrid.touchX - 1, itemGrid.touchY, itemGrid.viewW + 2, itemGrid.viewH + 2);

            // Every one of the i cells gets a background, but only cells under the list size get
            // an item, and list entries at i or beyond are not drawn. Entry 7 sits in column 2,
            // row 1, centred at panelX + 2 + 52 + 14.
            for (int i7 = 0; i7 < i; i7++) {
                d.setColor(-16114410);
                d.fillRect(i5 + i7 % columns * cellSize, i6 + i7 / columns * cellSize, cellSize, cellSize);
                d.setColor(-14458807);
                d.drawRect(i5 + i7 % columns * cellSize, i6 + i7 / columns * cellSize, cellSize, cellSize);
            }
            for (int i7 = 0; i7 < i; i7++) {
                if (i7 < list.size()) {
                    ItemEntry villager;
                    (villager = (ItemEntry) list.get(i7)).draw(d,
                            i5 + i7 % columns * cellSize + cellSize / 2 + 1,
                            i6 + i7 / columns * cellSize + cellSize / 2 + 1, true);
                }
            }
            // The selection marker uses the inherited selectedIndex against this list's size, so a
            // stale index from another tab shows only if it fits.
            if (selectedIndex >= 0 && selectedIndex < list.size()) {
                d.drawImage(BattleScreen.icons[3],
                        i5 + selectedIndex % columns * cellSize + cellSize / 2,
                        i6 + selectedIndex / columns * cellSize + cellSize / 2, 3);
            }
            Painter.initialize();
            MainCanvas.resetGraphics(d);
        } else {
            Fonts.small.drawString(d, "Không có vật phẩm nào.", panelX + i2 / 2,
                    i3 + ((bodyHeight - 25) / 2 - 6), Painter.FLAG_2);
        }
    }

    /**
     * Fills the tooltip column from an item's menu rows and shade. A null list returns at once and
     * leaves the current tooltip as it was.
     */
    private void showTooltip(ObjectList list, ItemEntry villager, boolean special, boolean flag) {
        if (list == null) {
            return;
        }
        leftCount = 0;
        totalCount = 0;
        hasHalfLeft = false;
        rightCount = 0;
        rightTotal = 0;
        hasHalfRight = false;
        // resetTooltip hides the tooltip and resets its scroll. It runs before tooltipVisible is
        // set again, so the new tooltip shows with its scroll back at the start.
        resetTooltip();
        tooltipVisible = true;
        lineCount = 0;
        offeredItems = list;
        try {
            for (int i0 = 0; i0 < offeredItems.size(); i0++) {
                OptionList offer;
                // A null row, or one with no strings, takes one line, which render spends on the
                // separator.
                if ((offer = (OptionList) list.get(i0)) == null || offer.items == null) {
                    lineCount = (byte) (lineCount + 1);
                } else {
                    // The first string is wrapped to listWidth - 20 = 48 px and replaces the row's
                    // strings. Row 0 uses the wide font with housingForIndex, other rows the small
                    // font with styleForIndex, both keyed by the row's mode.
                    if (offer.items[0] != null) {
                        if (i0 == 0) {
                            offer.setItems(Fonts.wide.wrap(offer.items[0], listWidth - 20),
                                    ItemEntry.housingForIndex(offer.mode));
                        } else {
                            offer.setItems(Fonts.small.wrap(offer.items[0], listWidth - 20),
                                    ItemEntry.styleForIndex(offer.mode));
                        }
                    }
                    // The running total passes through a byte cast each time, so it wraps past
                    // 127.
                    lineCount = (byte) (lineCount + offer.items.length);
                    offer.getMaxWidth();
                }
            }
        } catch (Exception ex) {
        }

        leftCount = villager.shade;
        boolean flag0;
        // For seaLevel 55 the stars (shade) are split across two icon rows. The first row is capped
        // at 16 and the rest go to the second row, which is halved the same way as the first: 20
        // stars give 16 left and 4 right, drawn as 8 and 2 full icons.
        if (flag0 = villager.seaLevel == 55) {
            if (leftCount > 16) {
                rightCount = leftCount - 16;
                leftCount = 16;
            }
            rightTotal = rightCount;
            if (rightCount % 2 != 0) {
                hasHalfRight = true;
            }
            rightCount /= 2;
            if (rightTotal == 1) {
                rightCount = rightTotal;
            }
        }
        // Outside seaLevel 55, 15 or more stars are shown as 16, so 15 stars become eight full
        // icons with no half.
        if (leftCount >= 15 && !flag0) {
            leftCount = 16;
        }
        totalCount = leftCount;
        if (leftCount % 2 != 0) {
            hasHalfLeft = true;
        }
        // Worked example: 7 stars give totalCount 7, hasHalfLeft true and leftCount 3. The
        // renderer then draws three full icons at 11 px spacing and a half icon at offset 33. With
        // a single star, leftCount goes back to 1 and only the half icon is drawn, at offset 0,
        // because the full-icon loop needs totalCount above 1.
        leftCount /= 2;
        if (totalCount == 1) {
            leftCount = totalCount;
        }
    }

    /**
     * Hides the tooltip and sends its scroll back to the start; tab changes, empty taps and close
     * all use this.
     */
    private void resetTooltip() {
        tooltipVisible = false;
        offerGrid.reset();
    }

    public final void drawOverlay(Painter d, int i, int i2, int i3, Object obj) {
    }

    public final void moveFocus() {
        // The snapped index is looked up in the list of the tab that is showing. An index
        // outside that list hides the tooltip. A box over the window takes the taps.
        if (MainCanvas.activeDialog != null) {
            return;
        }
        // update reports moved or selected when the pointer scrolls or taps the grid; snap is the
        // cell index under the pointer.
        ScrollResult scrollData = itemGrid.update();
        if (scrollData.moved || scrollData.selected) {
            selectedIndex = scrollData.snap;
            // The list must match the tab render is showing, or the snapped index would point into
            // a different grid.
            ObjectList list = tab == 1 ? items : tab == 2 ? partnerItems : ownItems;
            if (list != null && selectedIndex >= 0 && selectedIndex < list.size()) {
                ItemEntry villager = (ItemEntry) list.get(selectedIndex);
                TradeScreen screen = this;
                int i = panelX + screen.cellSize / 2 + selectedIndex % screen.columns * screen.cellSize + 16;
                int i1 = 11 + screen.panelY + selectedIndex / screen.columns * screen.cellSize + screen.cellSize * 3 / 2 + screen.cellSize - 1;
                if (villager != null) {
                    int i2 = i1;
                    int i3 = i;
                    ItemEntry villager0 = villager;
                    TradeScreen screenCopy = screen;
                    // The item's buildMenu rows become the tooltip text.
                    screen.showTooltip(villager.buildMenu(null, true), villager, true, false);
                }
            } else {
                resetTooltip();
            }
        }
        // offerGrid is updated on every call, even when the grid did not change, so the tooltip
        // column keeps scrolling.
        offerGrid.update();

        // Closing through the close button needs the pointer inside it, near where the press started,
        // dragged and clicked. The click is consumed so it does not fire again.
        if (MainCanvas.hasPointer) {
            // Cleared each call and set again only while the pointer stays on the button, so the
            // pressed frame shows only during the hold.
            closePressed = false;
            if (MainCanvas.isPointerIn(closeX, closeY, closeWidth, closeHeight, 0)) {
                if (MainCanvas.isPointerNearStart()) {
                    closePressed = true;
                    if (MainCanvas.pointerDragged[0]) {
                        if (MainCanvas.pointerClicked[0]) {
                            close(true);
                            MainCanvas.pointerClicked[0] = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Both scroll states tick before the dialog check, so their motion goes on under a dialog
     * while taps on tabs and buttons are ignored.
     */
    public final void update() {
        itemGrid.tick();
        offerGrid.tick();
        if (MainCanvas.activeDialog != null) { // a box over the window takes the taps, as in moveFocus
            return;
        }
        // A tap inside any tab other than the active one switches to it; the loop stops at the
        // first hit.
        for (int i = 0; i < tabs.size(); i++) {
            TradeTab selection = (TradeTab) tabs.get(i);
            if (selectedTab != selection) {
                TradeTab tabItem = selection;
                if (MainCanvas.isPointerIn(selection.x, tabItem.y, tabItem.itemWidth, tabItem.itemHeight, 0)) {
                    selectTab(i);
                    break;
                }
            }
        }
        // Each tab serves only its own buttons, and none of them while selfLocked; tab 2 has none.
        // When updateLabel returns true, the button is activated.
        switch (tab) {
            case 0:
                if (!selfLocked && updateLabel(submitButton)) {
                    submitButton.activate();
                }
                break;
            case 1:
                if (!selfLocked) {
                    amountInput.update();
                }
                if (!selfLocked) {
                    if (updateLabel(offerButton)) {
                        offerButton.activate();
                    }
                    if (updateLabel(cancelButton)) {
                        cancelButton.activate();
                    }
                    break;
                }
                break;
        }
        if (selfLocked && partnerLocked) {
            if (updateLabel(unlockButton)) {
                unlockButton.activate();
            }
        }
    }

    public final boolean handleKey(int i) {
        // Keys reach the coin input only on the offer tab and only before locking; everything else
        // reports the key as not handled.
        if (tab == 1 && !selfLocked) {
            return amountInput.handleKey(i);
        }
        return false;
    }

    public final void close(boolean flag) {
        // The pendingOpen guard makes a second call do nothing. flag true also sends trade action
        // -2, and the close button passes true.
        if (pendingOpen) {
            if (flag) {
                PacketSender.getInstance().sendTradeAction(-2);
            }
            resetTooltip();
            super.parent.show();
            pendingOpen = false;
        }
    }

    /**
     * Starts a session over game0 by clearing money, locks, the typed amount and both offer lists;
     * ownItems is left as it is.
     */
    public final void attachTo(BaseScreen game0) {
        super.attachTo(game0);
        pendingOpen = true;
        partnerMoney = 0;
        selfLocked = false;
        partnerLocked = false;
        amountInput.setText("");
        if (items != null) {
            ObjectList list;
            (list = items).items.removeAllElements();
        }
        if (partnerItems != null) {
            ObjectList list;
            (list = partnerItems).items.removeAllElements();
        }
        selectTab(0);
    }

    /**
     * Choosing the index already in tab does nothing. Otherwise the tooltip is dropped and the
     * selection mark moves to the new tab.
     */
    private void selectTab(int i) {
        if (tab != i) {
            tab = i;
            resetTooltip();
            if (selectedTab != null) {
                selectedTab.isSelected = false;
            }
            selectedTab = (TradeTab) tabs.get(i);
            selectedTab.isSelected = true;
        }
    }
}
