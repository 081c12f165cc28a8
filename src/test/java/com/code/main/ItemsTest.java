package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.command.ActionCommand;
import app.game.BattleScreen;
import app.game.GameScene;
import app.game.GameState;
import app.game.ItemListScreen;
import app.game.SpeechBubble;
import app.game.UnitInfoScreen;
import app.map.ObjectList;
import app.map.Painter;

import game.battle.CardPanel;
import game.battle.GiftCodeScreen;
import game.net.handler.ItemEntry;
import game.net.handler.MenuItem;
import game.net.handler.OptionList;
import game.net.handler.PartyPanel;
import game.net.handler.ScrollState;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The item jobs: the shop's preview and choice, an offered item, the reward screen and gift codes, the bag and the other item screens. */
public class ItemsTest {

    @After
    public void tearDown() {
        GameHost.backToWorld();
    }

    /** The shop's items are previewed on the player one by one; the chosen one is bought (-124). */
    @Test
    public void shopPreviewsAndBuysTheChosenItem() throws Exception {
        ItemListScreen shop = openShop();
        int coins = BattleScreen.player.iconId;
        tapAt(shop, "targetRight", "previewBottom"); // the right arrow: the second item
        assertEquals(1, ((Byte) get(shop, "selectedIndex")).intValue());
        // Confirm with the fire key.
        GameHost.press(Canvas.FIRE);
        assertTrue("bought", GameHost.await(() -> dialogText().startsWith("You bought Mana potion"), 5000));
        assertEquals(coins - 15, BattleScreen.player.iconId);
        closeDialog();
        closeShop(shop);
    }

    /**
     * The shop's rules: each item is tried on with its panel drawn (its text, white), the right arrow from
     * the last wraps to the first, the left arrow from the first to the last; closing buys nothing.
     */
    @Test
    public void shopStepsWrapAndClosingBuysNothing() throws Exception {
        ItemListScreen shop = openShop();
        int coins = BattleScreen.player.iconId;
        int bought = WorldInputTest.sent(-124);
        for (int i = 0; i < 5; i++) {
            final int item = i;
            assertTrue(GameHost.await(() -> (Byte) get(shop, "selectedIndex") == item, 3000));
            GameHost.betweenFrames();
            GameHost.betweenFrames();
            assertTrue(((String[]) get(shop, "itemNames"))[i] + "'s panel", PartyTest.whiteIn((Integer) get(shop, "panelX"),
                    (Integer) get(shop, "panelY") + 60, (Integer) get(shop, "panelWidth") - 8, 60));
            tapAt(shop, "targetRight", "previewBottom");
        }
        assertTrue(GameHost.await(() -> (Byte) get(shop, "selectedIndex") == 0, 3000));
        tapAt(shop, "targetX", "previewY"); // the left arrow
        assertEquals(4, ((Byte) get(shop, "selectedIndex")).intValue());
        assertEquals("Jade ring", ((String[]) get(shop, "itemNames"))[4]);
        closeShop(shop);
        Thread.sleep(500);
        assertEquals(bought, WorldInputTest.sent(-124));
        assertEquals(coins, BattleScreen.player.iconId);
        assertEquals(null, MainCanvas.activeDialog);
    }

    /** The try-on puts an item's whole look on the hero: after the shop he is still drawn, his body parts all there. */
    @Test
    public void theHeroKeepsHisFigureAfterTheShopsTryOn() throws Exception {
        ItemListScreen shop = openShop();
        tapAt(shop, "targetRight", "previewBottom"); // the next item tried on
        closeShop(shop);
        for (int part = 0; part < 3; part++) {
            assertNotNull("body part " + part, BattleScreen.player.activeEffects.get(part));
        }
    }

    /** An offered item waits in the messages; closing its panel sends nothing, accepting sends 63. */
    @Test
    public void offeredItemIsDeclinedOrAccepted() throws Exception {
        GameScene offer = openGift();
        int accepted = WorldInputTest.sent(63);
        tap((MenuItem) get(offer, "leftButton")); // decline: the panel closes, the server hears nothing
        assertTrue(GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 3000));
        assertEquals(-1, findGift());
        Thread.sleep(300);
        assertEquals(accepted, WorldInputTest.sent(63));
        offer = openGift(); // so it is offered again
        assertEquals("the merchant's mark: a gift waits", 0, BattleScreen.lookupState(100));
        tap((MenuItem) get(offer, "rightButton"));
        assertTrue("received", GameHost.await(() -> dialogText().startsWith("You received"), 5000));
        assertEquals("the mark goes", -1, BattleScreen.lookupState(100));
        assertEquals(MainCanvas.mainMenu, MainCanvas.currentScreen);
        closeDialog();
    }

    /** The reward screen; a row's reward is claimed (-78/1); a gift code is sent (-78/2) and accepted. */
    @Test
    public void rewardIsClaimedAndGiftCodeAccepted() throws Exception {
        GiftCodeScreen rewards = openRewards();
        CardPanel row = ((CardPanel[]) get(rewards, "entries"))[0]; // level 1: the player's
        assertTrue(GameHost.await(() -> (Boolean) get(row, "ready"), 5000));
        ScrollState cards = (ScrollState) get(row, "cardArea");
        GameHost.tapAt(cards.touchX + 13, cards.touchY + 13); // its card: the item's popup, its 3 stars drawn as icons
        assertTrue(GameHost.await(() -> row.active, 3000));
        assertEquals(3, get(row, "lastSlotCount"));
        assertTrue("the claim button on the screen", row.buttonX + row.buttonWidth <= MainCanvas.screenWidth);
        GameHost.tapAt(row.buttonX + row.buttonWidth / 2, row.buttonY + row.buttonHeight / 2); // its caption
        assertTrue("the items it gave (53)", GameHost.await(() -> MainCanvas.activeDialog instanceof SpeechBubble
                && "3 x Health potion".equals(((SpeechBubble) MainCanvas.activeDialog).caption), 5000));
        SpeechBubble box = (SpeechBubble) MainCanvas.activeDialog;
        assertEquals(1, box.choices.size());
        assertEquals("the count on its icon", 3, ((ItemEntry) box.choices.get(0)).level);
        assertEquals("Claimed", row.caption);
        tap(box.overlay);
        assertTrue(GameHost.await(() -> MainCanvas.activeDialog == null, 3000));
        assertEquals(rewards, MainCanvas.currentScreen);
        giftCode(rewards, "welcome");
        assertTrue(GameHost.await(() -> dialogText().startsWith("Gift code accepted"), 5000));
        closeDialog();
        leave(rewards);
    }

    /** The gift code's refusals: no code is not sent and the screen waits for one; an unknown code is refused. */
    @Test
    public void emptyOrUnknownGiftCodeIsRefused() throws Exception {
        GiftCodeScreen rewards = openRewards();
        giftCode(rewards, "");
        assertEquals("Hãy nhập vào giftcode của bạn.", dialogText());
        closeDialog();
        assertEquals("the screen stays for the code", rewards, MainCanvas.currentScreen);
        giftCode(rewards, "NOSUCHCODE");
        GameHost.await(() -> dialogText().startsWith("The gift code"), 5000);
        assertEquals("The gift code NOSUCHCODE is not valid.", dialogText());
        closeDialog();
        leave(rewards);
    }

    /** The bag (58): the player's own items; a row's options go out (a second tap: 70 mode 1; the soft key: 7) and are answered. */
    @Test
    public void bagItemIsPickedAndItsOptionsAnswered() throws Exception {
        services("Bag");
        GameState bag = GameState.getInstance();
        assertTrue("the bag", GameHost.await(() -> MainCanvas.currentScreen == bag && bag.villagers.size() > 1
                && "Sell".equals(bag.rightLabel.label) && bag.rightLabel.x > 0, 5000));
        ItemEntry item = (ItemEntry) bag.villagers.get(1);
        GameHost.tapAt(MainCanvas.screenCenterX, 50 + 28 + 14); // the second row
        assertEquals(1, bag.selectedIndex);
        GameHost.tapAt(MainCanvas.screenCenterX, 50 + 28 + 14); // again: the second option, "Xem thêm"
        assertTrue("what it is", GameHost.await(() -> dialogText().startsWith(item.name + ": "), 5000));
        closeDialog();
        tap(bag.rightLabel);
        assertTrue("sold", GameHost.await(() -> dialogText().startsWith("You sold " + item.name), 5000));
        closeDialog();
        tap(bag.leftLabel); // "Đóng"
        assertTrue(GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 3000));
    }

    /** The NPCs here (59, 5), each with how many tiles away it stands; the option (7) tells where the one chosen stands. */
    @Test
    public void npcListTellsWhereTheNpcStands() throws Exception {
        GameState list = itemScreen("NPCs here", GameState.npcList);
        ItemEntry ferry = (ItemEntry) GameState.npcList.get(1);
        assertEquals("Ferryman", ferry.name);
        int dx = 7 - (BattleScreen.player.x >> 4), dy = 21 - (BattleScreen.player.y >> 4);
        assertEquals(Math.abs(dx) + Math.abs(dy), ferry.price);
        GameHost.tapAt(MainCanvas.screenCenterX, 50 + 28 + 14); // his row
        tap(list.rightLabel); // "Chọn"
        assertTrue("where he stands", GameHost.await(() -> dialogText().equals("The Ferryman stands " + Math.abs(dx) + " tiles to the "
                + (dx < 0 ? "left" : "right") + " and " + Math.abs(dy) + (dy < 0 ? " up." : " down.")), 5000));
        closeDialog();
    }

    /** The ranking (60): the players by level under the player's level and coins, a slash on the player's own row; the option (7) shows the one chosen. */
    @Test
    public void rankingMarksThePlayerAndShowsTheOneChosen() throws Exception {
        GameHost.enterWorld();
        OtherPlayer other = new OtherPlayer();
        try {
            GameState list = itemScreen("Ranking", GameState.villagerList);
            assertEquals(((game.net.handler.Player2) BattleScreen.player).level, list.level);
            assertEquals(BattleScreen.player.iconId, GameState.points);
            assertEquals("the slash on the player's row", BattleScreen.player.objectId, GameState.effectTarget);
            int row = 0;
            while (!other.name.equals(((ItemEntry) GameState.villagerList.get(row)).name)) {
                row++;
            }
            while (list.selectedIndex != row) {
                GameHost.press(Canvas.DOWN);
            }
            tap(list.rightLabel);
            assertTrue("that player's info", GameHost.await(() -> MainCanvas.currentScreen == UnitInfoScreen.getInstance()
                    && UnitInfoScreen.charFocus != null && other.name.equals(UnitInfoScreen.charFocus.name), 5000));
        } finally {
            other.leave();
        }
    }

    /** The lucky draw (62): the prizes; the option (7) pays 20 coins, and the wheel spins and stops on the prize the server drew. */
    @Test
    public void luckyDrawStopsOnThePrizeDrawn() throws Exception {
        GameState list = itemScreen("Lucky draw", GameState.entries);
        assertEquals(5, GameState.entries.size());
        int coins = BattleScreen.player.iconId;
        tap(list.rightLabel);
        assertTrue("the spin", GameHost.await(() -> list.spinning, 5000));
        assertTrue("stops on the prize", GameHost.await(() -> !list.spinning && GameState.entries.size() == 5
                && ((ItemEntry) GameState.entries.get(list.selectedIndex)).objectId == GameState.resultId, 10000));
        assertEquals(coins - 20, BattleScreen.player.iconId);
    }

    /** The player's card (51): titled groups of lines (the character, the bag, the party) under a badge; its button closes it. */
    @Test
    public void characterCardShowsThePlayerAndCloses() throws Exception {
        services("My character");
        PartyPanel card = MainCanvas.popup;
        assertTrue("the card", GameHost.await(() -> card.active && card.mode == 4 && GameHost.NAME.equals(card.title), 5000));
        OptionList character = (OptionList) card.items.get(0);
        assertEquals("Coins " + BattleScreen.player.iconId, character.options[2]);
        assertTrue("a badge", card.badgeId != -1);
        tap(card.closeButton);
        assertTrue(GameHost.await(() -> !card.active, 3000));
    }

    /** Opens an item screen of the services and awaits its list, shown. */
    static GameState itemScreen(String label, ObjectList list) throws Exception {
        services(label);
        GameState screen = GameState.getInstance();
        assertTrue(label, GameHost.await(() -> MainCanvas.currentScreen == screen && get(screen, "shown") == list
                && list.size() > 1 && screen.rightLabel.x > 0, 5000));
        return screen;
    }

    /** Opens the server's services menu as the in-game menu's item does (-30, menu 39) and picks one. */
    static void services(String label) throws Exception {
        GameHost.enterWorld();
        GameHost.menuIcon(8);
        assertTrue("services", GameHost.await(() -> "Services".equals(MainCanvas.listMenu.title), 5000));
        GameHost.choose(label);
    }

    static ItemListScreen openShop() throws Exception {
        services("Shop");
        ItemListScreen shop = ItemListScreen.getInstance();
        assertTrue("the shop", GameHost.await(() -> MainCanvas.currentScreen == shop
                && ItemListScreen.items.size() == 5 && (Integer) get(shop, "targetRight") > 0, 5000));
        return shop;
    }

    /** The X image at the panel's top right corner. */
    static void closeShop(ItemListScreen shop) throws Exception {
        int w = Painter.imageWidth(BattleScreen.commandImages[4]);
        GameHost.tapAt((Integer) get(shop, "panelX") + (Integer) get(shop, "panelWidth") - 21 + w / 2,
                (Integer) get(shop, "panelY") - 21 + w / 2);
        assertTrue(GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 3000));
    }

    /** Asks the services for the daily gift and opens its entry in the messages. */
    static GameScene openGift() throws Exception {
        services("Daily gift");
        assertTrue(GameHost.await(() -> dialogText().startsWith("A gift waits"), 5000));
        closeDialog();
        GameHost.menuIcon(0); // the in-game menu's messages item
        assertTrue("messages", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.inbox, 3000));
        int gift = findGift();
        assertTrue(gift >= 0);
        while (MainCanvas.inbox.selectedIndex != gift) {
            GameHost.press(Canvas.DOWN);
        }
        GameHost.press(Canvas.FIRE);
        assertTrue("offer panel", GameHost.await(() -> MainCanvas.currentScreen == GameScene.getInstance(), 3000));
        return GameScene.getInstance();
    }

    static int findGift() {
        for (int i = 0; i < app.command.MenuScreen.entries.size(); i++) {
            if (((ActionCommand) app.command.MenuScreen.entries.get(i)).count == 8) {
                return i;
            }
        }
        return -1;
    }

    static GiftCodeScreen openRewards() throws Exception {
        services("Rewards");
        GiftCodeScreen rewards = GiftCodeScreen.getInstance();
        assertTrue("rewards", GameHost.await(() -> MainCanvas.currentScreen == rewards && get(rewards, "backgroundImage") != null, 5000));
        return rewards;
    }

    /** Taps the gift code tab (the second) if it isn't shown, types the code and taps the send button. */
    static void giftCode(GiftCodeScreen rewards, String code) throws Exception {
        if (!(Boolean) get(rewards, "giftMode")) {
            GameHost.tapAt((Integer) get(rewards, "originX") + 90 + 53 + 26, (Integer) get(rewards, "originY") + 30);
            assertTrue("gift code mode", GameHost.await(() -> (Boolean) get(rewards, "giftMode")
                    && get(rewards, "buttonImage") != null, 5000));
        }
        GameHost.tap(rewards, "textInput");
        GameHost.type(code);
        GameHost.tapAt((Integer) get(rewards, "buttonX") + 20, (Integer) get(rewards, "buttonY") + 5);
    }

    /** A tap outside the panel leaves the screen. */
    static void leave(GiftCodeScreen rewards) throws Exception {
        GameHost.tapAt(MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 3);
        assertTrue(GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 3000));
    }

    /** The text of the open message box ("" when none). */
    static String dialogText() {
        if (!(MainCanvas.activeDialog instanceof SpeechBubble) || ((SpeechBubble) MainCanvas.activeDialog).lines == null) {
            return "";
        }
        return String.join(" ", ((SpeechBubble) MainCanvas.activeDialog).lines);
    }

    /** Its OK button. */
    static void closeDialog() throws Exception {
        tap(MainCanvas.activeDialog.rightLabel);
        assertTrue(GameHost.await(() -> MainCanvas.activeDialog == null, 3000));
    }

    static void tap(MenuItem button) throws Exception {
        GameHost.tapAt(button.x + button.width / 2, button.y + button.height / 2);
    }

    static void tapAt(Object screen, String xField, String yField) throws Exception {
        GameHost.tapAt((Integer) get(screen, xField), (Integer) get(screen, yField));
    }

    static Object get(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
