/*
 * Shows a tabbed chat panel over whichever screen was current when it opened, keeping up to 50
 * wrapped lines per tab and sending typed text to the server. addMessage files text into the tab
 * whose title matches, creating that tab on first use; selectTab and updateScroll recompute the
 * view and the tab strip after the selection or the tab set changes. moveFocus turns arrow keys
 * into tab switches and a centred cursor line that sets scrollTarget, update eases scrollOffset
 * toward it each frame, and render draws the lines at that offset. Scroll state lives in static
 * fields shared by every instance, and getInstance keeps one instance.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.chat.ChunkManager;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import app.ui.ChatInput;
import net.Packet;
import com.code.main.MainCanvas;
import game.net.handler.CommandListener;
import game.net.handler.Dialog;
import game.net.handler.MenuItem;
import game.net.handler.Player2;

public final class ChatScreen
        extends BaseScreen
        implements CommandListener {
    /**
     * Every Dialog tab in display order; index 0 is the default tab, which the tab menu never
     * offers to close.
     */
    private ObjectList tabs;
    /**
     * Index into tabs of the selected tab; moveFocus wraps it around at both ends.
     */
    private int currentTab = 1;
    /**
     * Screen that was current when show ran; it is rendered and updated under this panel, and
     * command 3 shows it again.
     */
    private BaseScreen menu;
    /**
     * Tabs are staggered: tab i starts tabSpacing * i pixels right of the panel edge and is
     * tabWidth wide, so neighbouring tabs overlap; updateScroll recomputes both.
     */
    private int tabWidth = 60;
    private int tabHeight = 20;
    private int tabSpacing = 10;
    private int contentWidth;
    private int contentHeight;
    private int originX;
    private int originY;
    /**
     * Scroll state in pixels: scrollOffset eases toward scrollTarget, scrollRemainder carries the
     * fraction of a pixel in sixteenths, and maxScroll caps the target.
     */
    private static int scrollTarget;
    private static int scrollOffset;
    private static int scrollRemainder;
    private static int scrollStep;
    private static int maxScroll;
    /**
     * Index of the line meant to sit in the middle of the view, kept between halfPageLines and the
     * line count minus halfPageLines.
     */
    private static int cursorLine = 0;
    /**
     * Lines that fit in half the view, e.g. viewHeight 215 gives (215 - 10) / 2 / 14 = 7.
     */
    private static int halfPageLines;
    /**
     * Height of the text area: contentHeight less the tab strip and, for tabs with an input box,
     * 21 more.
     */
    private static int viewHeight;
    /**
     * Time of the last accepted send or of show, in units of GameUtils.now() / 100; sends less
     * than 10 units later are refused.
     */
    private static int lastChatTime;
    private Dialog activeTab;
    private Dialog defaultTab;
    private ChatInput chatInput;
    private int state = 0;

    /**
     * Keeps the current screen as the backdrop before showing this one; resetting lastChatTime
     * also refuses sends for 10 units after opening.
     */
    public final void show() {
        menu = MainCanvas.currentScreen;
        selectTab();
        lastChatTime = (int) (GameUtils.now() / 100L);
        super.show();
        onEnter();
    }

    /**
     * onEnter runs here before tabs exists, so its updateScroll call returns early; the last
     * updateScroll lays out the strip once the default tab is selected. The default tab has no
     * command items and no input box.
     */
    public ChatScreen() {
        super.leftLabel = new MenuItem("Menu", this, 1);
        chatInput = new ChatInput();
        onEnter();
        chatInput.setFocused(true);
        tabs = new ObjectList();
        defaultTab = new Dialog("Tin đến", null, null, false);
        currentTab = 0;
        defaultTab.clock = new ObjectList();
        tabs.add(defaultTab);
        selectTab();
        updateScroll();
    }

    /**
     * Places the panel 24 px in from the left, right and top and 40 px from the bottom, and docks
     * the input box 25 px above the panel's lower edge, 4 px in from each side.
     */
    public final void onEnter() {
        contentWidth = MainCanvas.screenWidth - 48;
        contentHeight = MainCanvas.screenHeight - 64;
        originX = 24;
        originY = 24;
        ((Widget) chatInput).posX = originX + 4;
        ((Widget) chatInput).posY = originY + contentHeight - 25;
        ((Widget) chatInput).height = 20;
        ((Widget) chatInput).width = contentWidth - 8;
        updateScroll();
    }

    /**
     * Lays out the tab strip rather than scroll state. The width is chosen so the last tab ends at
     * contentWidth - 1: contentWidth 192 with 3 tabs gives 192 - 60 + 20 - 1 = 151, putting the
     * last tab at 40..191. If that is narrower than the selected title plus 15, the width fits the
     * title and the spacing shrinks to share the rest.
     */
    private void updateScroll() {
        // Returns early while the constructor calls onEnter before tabs and activeTab exist.
        if (tabs == null) {
            return;
        }
        if (activeTab == null) {
            return;
        }
        tabSpacing = 20;
        tabWidth = contentWidth - tabSpacing * tabs.size() + tabSpacing - 1;
        if (tabWidth < FontRenderer.font.stringWidth(activeTab.title) + 15) {
            tabWidth = FontRenderer.font.stringWidth(activeTab.title) + 15;
            tabSpacing = (contentWidth - tabWidth) / (tabs.size() - 1);
        }
        // A single tab spans the whole strip.
        if (tabs.size() == 1) {
            tabWidth = contentWidth - 1;
        }
    }

    /**
     * Wraps text to contentWidth - 20 pixels and appends the pieces to the tab whose title equals
     * tab, or to the default tab when tab is null or names it. An unknown title creates a tab with
     * an input box, a Chat item sending command 4, and the input's own menu item.
     */
    public final void addMessage(String text, String tab) {
        Dialog dialog = defaultTab;
        if (tab != null)
            if (!tab.equals(defaultTab.title)) {
                dialog = findTab(tab);
                if (this != MainCanvas.currentScreen)
                    ;
            }
        if (dialog == null) {
            dialog = new Dialog(tab, new MenuItem("Chat", this, 4),
                    chatInput.menuItem,
                    true);
            dialog.clock = new ObjectList();
            tabs.add(dialog);
            updateScroll();
        }
        // Taken before appending: true when the cursor sits at or past the last position the old
        // line count allowed.
        boolean follow = dialog == activeTab
                && cursorLine >= dialog.clock.size() - halfPageLines;
        // Empty text still creates the tab but adds no lines.
        if (!text.equals("")) {
            String[] strs = FontRenderer.wrapper.wrap(text,
                    contentWidth - 20);
            for (int i = 0; i < strs.length; i++)
            {
                dialog.clock.add(strs[i]);
                // keep at most 50 lines per tab
                if (dialog.clock.size() > 50)
                {
                    // Drops the oldest line, so once full the count stays at 50.
                    dialog.clock.removeAt(0);
                }
            }
        }
        if (dialog == activeTab) {
            // Follows new lines only when the cursor sat on the last position before this message
            // and the lines now reach past it. A reader scrolled further up stays where they are.
            if (follow && cursorLine < activeTab.clock.size() - halfPageLines) {
                scrollTarget = (cursorLine = activeTab.clock.size()
                        - halfPageLines) * 14
                        - viewHeight / 2;
            }
            // Same bound as in selectTab, with 50 px of slack past the last line: 30 lines and
            // viewHeight 215 give 420 - 215 + 50 = 255.
            maxScroll = activeTab.clock.size() * 14 - viewHeight + 50;
            if (maxScroll < 0)
                maxScroll = 0;
        }
    }

    /**
     * Linear search by exact title; null means no match, and addMessage then creates the tab.
     */
    private Dialog findTab(String title) {
        for (int i = 0; i < tabs.size(); i++) {
            Dialog dialog;
            if ((dialog = (Dialog) tabs.get(i)).title.equals(title)) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Makes tabs[currentTab] active, clears its blink flag, scrolls back to the top and binds the
     * right and bottom soft keys to the tab's items. currentTab must be a valid index.
     */
    private void selectTab() {
        activeTab = (Dialog) tabs.get(currentTab);
        activeTab.visible = false;
        viewHeight = contentHeight - tabHeight;
        // Leaves room for the input box on tabs that have one.
        if (activeTab.modal)
            viewHeight -= 21;
        maxScroll = activeTab.clock.size() * 14 - viewHeight + 50;
        if (maxScroll < 0)
            maxScroll = 0;
        scrollTarget = 0;
        scrollOffset = 0;
        // Starts the cursor at its lowest allowed line, which centres to a scrollTarget near 0.
        cursorLine =
                (
                        halfPageLines = (viewHeight
                                - 10) / 2 / 14);
        rightLabel = activeTab.okItem;
        super.bottomLabel = activeTab.cancelItem;
    }

    /**
     * Draws the saved screen first, then the panel, then the tabs so that the selected one ends on
     * top: tabs to its right go from last to first, then tabs from 0 up to it.
     */
    public final void render(Painter painter) {
        painter.translate(-painter.getOriginX(), -painter.getOriginY());
        menu.render(painter);
        MainCanvas.resetGraphics(painter);
        super.render(painter);
        int x0 = originX;
        int y0 = originY;
        int w0 = contentWidth;
        int h0 = contentHeight;
        int w = w0;
        int y = y0;
        int x = x0;
        Painter p = painter;
        ChatScreen self = this;
        p.setColor(277044);
        // Panel body below the tab strip, then a three-pixel border in the first three
        // ChunkManager colours.
        p.fillRect(x, y + self.tabHeight, w, h0 - self.tabHeight);
        for (int i = 0; i < 3; i++) {
            p.setColor(ChunkManager.colors[i]);
            p.drawRect(x + i, y + i + self.tabHeight, w - (i << 1) - 1, h0 - (i << 1) - self.tabHeight - 1);
        }
        {
            for (int i = self.tabs.size() - 1; i > self.currentTab; i--) {
                Dialog tab = (Dialog) self.tabs.get(i);
                for (int j = 0; j < 3; j++) {
                    p.setColor(ChunkManager.colors[j]);
                    p.drawRect(x + j + i * self.tabSpacing, y + j, self.tabWidth - (j << 1), self.tabHeight - (j << 1));
                }
                // A tab's token counts 1..10 and then 0 each frame, so a tab with its visible flag
                // set shows the highlight for 6 of every 11 frames.
                tab.token++;
                if (tab.token > 10) {
                    tab.token = 0;
                }
                if (!tab.visible || tab.token < 5) {
                    // Limits the plain fill to the slice this tab shows past its left neighbour's
                    // right edge, since that neighbour is drawn later over the rest.
                    p.setClipRect(x + self.tabSpacing * i + self.tabWidth - self.tabSpacing, y, self.tabSpacing - 2, self.tabHeight);
                    p.setClipScaled(x + self.tabSpacing * i + self.tabWidth - self.tabSpacing, y, self.tabSpacing - 2, self.tabHeight);
                    p.setColor(ChunkManager.colors[6]);
                    p.fillRect(x + 3 + self.tabSpacing * i, y + 3, self.tabWidth - 5, self.tabHeight - 3);
                    MainCanvas.resetGraphics(p);
                } else {
                    p.setColor(-16204118);
                    p.fillRect(x + 3 + self.tabSpacing * i, y + 3, self.tabWidth - 5, self.tabHeight - 3);
                }
            }
        }

        for (int i = 0; i <= self.currentTab; i++) {
            for (int j = 0; j < 3; j++) {
                p.setColor(ChunkManager.colors[j]);
                p.drawRect(x + j + i * self.tabSpacing, y + j, self.tabWidth - (j << 1), self.tabHeight - (j << 1));
            }
            Dialog tab = (Dialog) self.tabs.get(i);
            Dialog sameTab = tab;
            tab.token++;
            if (sameTab.token > 10) {
                sameTab.token = 0;
            }
            if (sameTab.visible && sameTab.token >= 5) {
                p.setColor(-16204118);
                // A highlighted selected tab reaches 4 px lower to merge with the panel.
                p.fillRect(x + 3 + self.tabSpacing * i, y + 3, self.tabWidth - 5, self.tabHeight - 3 + (i == self.currentTab ? 4 : 0));
            } else if (i == self.currentTab) {
                p.setClipRect(x + self.tabSpacing * i + 3, y, self.tabWidth - 5, self.tabHeight + 3);
                p.setClipScaled(x + self.tabSpacing * i + 3, y, self.tabWidth - 5, self.tabHeight + 3);
                // The current tab joins the panel below it.
                p.setColor(277044);
                p.fillRect(x + 3 + self.tabSpacing * i, y + 3, self.tabWidth - 5, self.tabHeight);
            } else {
                // Only the slice left of where the next tab starts stays visible, so the fill is
                // clipped to it.
                p.setClipRect(x + self.tabSpacing * i, y, self.tabSpacing, self.tabHeight);
                p.setClipScaled(x + self.tabSpacing * i, y, self.tabSpacing, self.tabHeight);
                p.setColor(ChunkManager.colors[6]);
                p.fillRect(x + 3 + self.tabSpacing * i, y + 3, self.tabWidth - 5, self.tabHeight - 3);
            }
            // Widens the clip back to the panel plus 4 px around it before the next tab.
            p.setClipRect(x - 4, y - 4, w + 8, h0 + 9);
        }
        MainCanvas.resetGraphics(p);
        // Only the selected tab's title is drawn, at the tab's horizontal middle.
        FontRenderer.font.drawText(p, self.activeTab.title, x + self.currentTab * self.tabSpacing + self.tabWidth / 2, y + 4, 2, false);
        // The lines of the active tab, 14 px apart, scrolled by scrollOffset.
        p.setClipRect(x + 3, y + self.tabHeight + 3, w - 6, viewHeight - 6);
        // Every line is drawn; the clip set above hides those outside the view.
        for (int i = 0; i < self.activeTab.clock.size(); i++) {
            FontRenderer.font.drawText(p, (String) self.activeTab.clock.get(i), x + 8, y + self.tabHeight + 5 + i * 14 - scrollOffset, 0, false);
        }
        MainCanvas.resetGraphics(p);
        // Only tabs with an input box show it.
        if (self.activeTab.modal) {
            self.chatInput.render(p);
        }
    }

    /**
     * Feeds the key to the input box only on a tab that has one, while the box has focus and the
     * list menu is not open; the base screen gets the key in every case.
     */
    public final boolean handleKey(int key) {
        if (activeTab.modal) {
            if (chatInput.focused && !MainCanvas.listMenu.initialized) {
                chatInput.handleKey(key);
            }
        }
        return super.handleKey(key);
    }

    public final void update() {
        // The screen underneath keeps updating while the chat is open.
        menu.update();
        // ease the scroll offset toward the target in 1/16 steps
        if (scrollOffset != scrollTarget) {
            // The gap times 4, in sixteenths, moves a quarter of the gap per frame: offset 0 to
            // target 100 gives 400, a move of 25 and remainder 0; the next gap of 75 gives 300, a
            // move of 18 and remainder 12.
            scrollStep = scrollTarget - scrollOffset << 2;
            scrollRemainder += scrollStep;
            scrollOffset += scrollRemainder >> 4;
            // Keeping the low four bits carries the fraction; with the arithmetic shift this also
            // holds for negative sums when scrolling up.
            scrollRemainder &= 0xF;
        }
    }

    /**
     * Keys 4 and 6 step the selected tab left and right with wrap-around; held keys 2 and 8 move
     * cursorLine one line per call, and any such move recenters scrollTarget on that line.
     */
    public final void moveFocus() {
        if (activeTab.modal) {
            if (!MainCanvas.listMenu.initialized) {
                chatInput.update();
            }
        }
        boolean flag = false;
        if (MainCanvas.consumeKey(4)) {
            currentTab = currentTab - 1;
            if (currentTab < 0) {
                currentTab = tabs.size() - 1;
            }
            selectTab();
        } else if (MainCanvas.consumeKey(6)) {
            currentTab = currentTab + 1;
            if (currentTab >= tabs.size()) {
                currentTab = 0;
            }
            selectTab();
        }
        if (MainCanvas.keyHeld[2]) {
            cursorLine -= 1;
            if (cursorLine < halfPageLines) {
                cursorLine = halfPageLines;
            }
            flag = true;
        } else if (MainCanvas.keyHeld[8]) {
            // Moving down stops once the view has reached maxScroll, and the line is capped at the
            // count minus halfPageLines.
            if (scrollOffset < maxScroll) {
                cursorLine += 1;
            }
            if (cursorLine > activeTab.clock.size() - halfPageLines) {
                cursorLine = activeTab.clock.size() - halfPageLines;
            }
            flag = true;
        }
        if (flag) {
            // E.g. cursorLine 20 with viewHeight 215 gives 280 - 107 = 173, then clamped into
            // 0..maxScroll.
            int i = cursorLine * 14;
            int j = viewHeight / 2;
            scrollTarget = i - j;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
        super.moveFocus();
    }

    public final void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    /**
     * Command ids come from the MenuItems built in this class: 1 is the Menu soft key, 2 and 3 its
     * entries, 4 the Chat item of tabs with an input box.
     */
    public final void handleCommand(int type, Object arg) {
        switch (type) {
            default:
                return;

            case 1:
                ObjectList itemMenu = new ObjectList();
                // The default tab at index 0 gets no close entry.
                if (currentTab != 0) {
                    itemMenu.add(new MenuItem("Đóng tab", this, 2));
                }
                itemMenu.add(new MenuItem("Đóng", this, 3));
                MainCanvas.listMenu.setItems(itemMenu);
                return;

            case 2:
                // The index is clamped to the new last tab; updateScroll runs before selectTab, so
                // it still measures the removed tab's title.
                tabs.removeAt(currentTab);
                if (currentTab >= tabs.size()) {
                    currentTab = tabs.size() - 1;
                }
                updateScroll();
                selectTab();
                return;

            case 3:
                menu.show();
                return;

            case 4:
                ChatScreen self = this;
                ChatInput chatInput;
                // Empty input sends nothing and is not rate limited.
                if (!((chatInput = this.chatInput).text.equals(""))) {
                    // A send less than 10 units after the last one shows a notice instead, and the
                    // input text is kept.
                    if (((int) (GameUtils.now() / 100L)) -
                            lastChatTime < 10) {
                        MainCanvas.showOk(
                                "Không được chat quá nhanh.");
                        return;
                    }
                    lastChatTime =
                            (int) (GameUtils.now() / 100L);
                    // The tab with this exact title sends only the text in a packet with code -18
                    // and adds no local line; other tabs echo name: text locally and send the tab
                    // title, then the text, with code -5.
                    if (self.activeTab.title.equals("Bang hội")) {
                        PacketSender sender1 = PacketSender.getInstance();
                        ChatInput chatInput1;
                        String text = (chatInput1 = self.chatInput).text;
                        PacketSender sender =
                                sender1;
                        Packet packet =
                                PacketSender.createPacket(
                                        (byte) -18);
                        try {
                            packet.out.writeUTF(text);
                        } catch (IOException ex) {
                        }
                        sender.connection.send(packet);
                    } else {
                        ChatInput chatInput1;
                        self.addMessage(
                                ((Player2) BattleScreen.player).name + ": " +
                                        (chatInput1 = self.chatInput).text,
                                self.activeTab.title);
                        PacketSender sender1 = PacketSender.getInstance();
                        String title = self.activeTab.title;
                        ChatInput chatInput2;
                        String text =
                                (chatInput2 = self.chatInput).text;
                        String text2 = title;
                        PacketSender sender =
                                sender1;
                        Packet packet =
                                PacketSender.createPacket(
                                        (byte) -5);
                        try {
                            packet.out.writeUTF(text2);
                            packet.out.writeUTF(text);
                        } catch (IOException ex1) {
                        }
                        sender.connection.send(packet);
                    }
                    // Clears the input after either kind of send.
                    self.chatInput.setText("");
                }
                break;
        }
    }

    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static ChatScreen getInstance() {
        if (instance == null) {
            instance = new ChatScreen();
            return instance;
        }
        return instance;
    }

    public static ChatScreen instance;
}
