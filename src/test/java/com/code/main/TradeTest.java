package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.BattleScreen;
import app.game.TradeTab;
import app.game.SpeechBubble;
import app.game.TradeScreen;
import app.game.UnitInfoScreen;
import app.map.Painter;
import game.net.handler.ItemEntry;
import game.net.handler.Sprite;

import java.io.DataInputStream;

import org.junit.Test;

/** Trade with another player, and another player's info, through the player menu of the world. */
public class TradeTest {

    private static final String POTION = "Health potion";

    /** The player menu of the other, as a finger opens it (a tap targets it, a second opens its menu), then that item. */
    static void playerMenu(OtherPlayer other, String item) throws Exception {
        Sprite unit = MainCanvas.mainMenu.findUnit(other.id, 0);
        WorldInputTest.tapWorld(unit.x, unit.y - 8);
        assertTrue("the target", GameHost.await(() -> MainCanvas.mainMenu.target == unit, 3000));
        WorldInputTest.tapWorld(unit.x, unit.y - 8);
        GameHost.choose(item);
    }

    /** The hero asks for a trade through the player menu; both sides' trade windows open. */
    static TradeScreen open(OtherPlayer other) throws Exception {
        playerMenu(other, "Giao dịch");
        assertEquals(0, other.await(-77).readByte());
        assertTrue("the trade window", GameHost.await(() -> MainCanvas.currentScreen instanceof TradeScreen, 10000));
        return TradeScreen.getInstance();
    }

    static int potionRow(TradeScreen trade) {
        for (int i = 0; i < trade.ownItems.size(); i++) {
            if (((ItemEntry) trade.ownItems.get(i)).name.equals(POTION)) {
                return i;
            }
        }
        throw new AssertionError("no " + POTION);
    }

    /** A tap on a cell of the item grid (5 columns of 26 px under the header) and one on a tab. */
    static void tapCell(int i) throws Exception {
        int x = MainCanvas.screenWidth / 2 - 100 + 2, y = MainCanvas.screenHeight / 2 - 100 + 40 + 28;
        GameHost.tapAt(x + i % 5 * 26 + 13, y + i / 5 * 26 + 13);
    }

    static void tapTab(int i) throws Exception {
        TradeTab tab = (TradeTab) TradeScreen.getInstance().tabs.get(i);
        GameHost.tapAt(tab.x + tab.itemWidth / 2, tab.y + tab.itemHeight / 2);
    }

    /** The own item at that row put in the offer: "Chọn", then the amount asked for. */
    static void offer(int row, String amount) throws Exception {
        tapCell(row);
        assertTrue("the cell selected", GameHost.await(() -> TradeScreen.getInstance().selectedIndex == row, 3000));
        GameHost.tap(TradeScreen.getInstance(), "submitButton");
        assertTrue("the amount is asked", GameHost.await(() -> MainCanvas.activeDialog == MainCanvas.settingsScreen, 5000));
        GameHost.type(amount);
        // A tap on the box (its taps' area: 69 px high from 110 px above the bottom, as wide as the box)
        // over the hidden "Gửi" is the box's: it keeps the amount.
        game.net.handler.MenuItem send = (game.net.handler.MenuItem) StartTest.field(TradeScreen.getInstance(), "submitButton");
        int x = Math.min(send.x + send.width / 2, MainCanvas.screenCenterX + (Integer) StartTest.field(MainCanvas.settingsScreen, "boxWidth") / 2 - 31);
        int y = Math.min(send.y + send.height / 2, MainCanvas.screenHeight - 42);
        GameHost.tapAt(x, y);
        assertSame(MainCanvas.settingsScreen, MainCanvas.activeDialog);
        assertEquals("the box keeps the amount", amount, MainCanvas.settingsScreen.content.text);
        GameHost.tapSoftKey(MainCanvas.settingsScreen, MainCanvas.settingsScreen.rightLabel); // "OK"
    }

    /** A tap on the info screen's close icon, drawn at the top right of its message panel. */
    static void closeInfo() throws Exception {
        UnitInfoScreen info = UnitInfoScreen.getInstance();
        int w = Painter.imageWidth(BattleScreen.commandImages[4]);
        int top = (Integer) StartTest.field(info, "dialogY") + (Integer) StartTest.field(info, "headerHeight") - 14;
        GameHost.tapAt((Integer) StartTest.field(info, "messageX") + (Integer) StartTest.field(info, "messageWidth") - 21 + w / 2,
                top / 2 * 2 - 40 + w / 2);
    }

    static String message() {
        return MainCanvas.activeDialog instanceof SpeechBubble ? String.join(" ", ((SpeechBubble) MainCanvas.activeDialog).lines) : "";
    }

    static OtherPlayer arrive() throws Exception {
        GameHost.enterWorld();
        return PartyTest.arrive();
    }

    @Test
    public void bothLockTheirOffersAcceptAndTheItemsAndCoinsChangeHands() throws Exception {
        OtherPlayer other = arrive();
        try {
            TradeScreen trade = open(other);
            final int coins = BattleScreen.player.iconId;
            int row = potionRow(trade);
            int potions = ((ItemEntry) trade.ownItems.get(row)).level;
            tapCell(row); // its tooltip: the potion's 3 stars, drawn as icons
            assertEquals(3, StartTest.field(trade, "totalCount"));
            offer(row, "2");
            tapTab(1);
            GameHost.tap(trade, "amountInput");
            GameHost.type("10");
            GameHost.tap(trade, "offerButton");
            assertTrue("locked", GameHost.await(() -> TradeScreen.getInstance().selfLocked, 5000));
            DataInputStream mine = other.await(-77);
            assertEquals(2, mine.readByte());
            assertEquals(10, mine.readInt());
            assertEquals(1, mine.readShort());

            other.send(-77, (byte) 0, 20, (short) 0); // the other's offer: 20 coins
            assertTrue("the other's offer", GameHost.await(() -> TradeScreen.getInstance().partnerLocked, 5000));
            assertEquals(20, trade.partnerMoney);
            tapTab(2); // the other's offer holds no item: a tap on its first cell shows no tooltip
            tapCell(0);
            assertFalse("no tooltip", (Boolean) StartTest.field(trade, "tooltipVisible"));
            tapTab(1);
            GameHost.tap(trade, "unlockButton");
            other.send(-77, (byte) 1);
            assertTrue("done", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu && message().contains("Trade done"), 10000));
            assertEquals(coins + 10, BattleScreen.player.iconId);
            StartTest.closeBox();

            other.send(-77, (byte) -1, GameHost.NAME); // the other asks for a new trade: the hero's bag now
            assertTrue(GameHost.await(() -> MainCanvas.currentScreen instanceof TradeScreen, 10000));
            assertEquals(potions - 2, ((ItemEntry) trade.ownItems.get(potionRow(trade))).level);
            other.send(-77, (byte) -2); // the other cancels: the window closes
            assertTrue(GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 5000));
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    @Test
    public void theCloseButtonCancelsTheTradeForBoth() throws Exception {
        OtherPlayer other = arrive();
        try {
            open(other);
            int w = Painter.imageWidth(BattleScreen.commandImages[4]), h = Painter.imageHeight(BattleScreen.commandImages[4]) / 2;
            GameHost.tapAt(MainCanvas.screenWidth / 2 + 100 - w / 2, MainCanvas.screenHeight / 2 - 100 - 3 - h / 2);
            assertEquals(MainCanvas.mainMenu, MainCanvas.currentScreen);
            assertTrue("the other hears it", other.hears(GameHost.NAME + " cancelled the trade"));
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    /** The amount is asked in the box the server's forms use: a form shown before must leave it whole. */
    @Test
    public void anOfferRefusesMoreThanTheStackTheSameItemTwiceAndBadCoins() throws Exception {
        OtherPlayer other = arrive();
        try {
            ServerDialogsTest.openForm();
            ItemsTest.tap(MainCanvas.settingsScreen.rightButton); // closed
            assertTrue(GameHost.await(() -> MainCanvas.activeDialog == null, 3000));
            TradeScreen trade = open(other);
            int row = potionRow(trade);
            offer(row, "999");
            assertTrue(message().contains("Số lượng không đủ."));
            StartTest.closeBox();
            offer(row, "1");
            offer(row, "1");
            assertTrue(message().contains("Đã có item này."));
            StartTest.closeBox();
            tapTab(1);
            GameHost.tap(trade, "amountInput");
            GameHost.type("99999999999");
            GameHost.tap(trade, "offerButton");
            assertTrue(message().contains("Số xu nhập vào không phù hợp."));
            assertTrue("nothing was sent", !trade.selfLocked && other.poll(-77) == null);
            StartTest.closeBox();
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    @Test
    public void theInfoOfAnotherPlayerOpensFromThePlayerMenu() throws Exception {
        OtherPlayer other = arrive();
        try {
            playerMenu(other, "Xem thông tin");
            assertTrue("its info", GameHost.await(() -> MainCanvas.currentScreen == UnitInfoScreen.getInstance(), 10000));
            assertEquals(other.name, UnitInfoScreen.charFocus.name);
            assertEquals(POTION, UnitInfoScreen.charFocus.inventory[0].name);
            closeInfo();
            assertTrue("closed", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 5000));
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }
}
