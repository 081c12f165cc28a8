package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.BattleScreen;
import app.game.FormationScreen;
import app.game.SpeechBubble;
import app.game.TradeScreen;
import app.game.UnitInfoScreen;
import app.ui.ChatInput;
import game.net.handler.BaseSprite;
import game.net.handler.MenuItem;
import game.net.handler.MessageBox;
import game.net.handler.OptionList;
import game.net.handler.PartyPanel;
import game.net.handler.Player2;
import game.net.handler.Sprite;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

/** The server's menus, forms and places, the message boxes, the mode picker and the ticker. */
public class ServerDialogsTest {

    private OtherPlayer friend;

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            friend.leave();
        }
        cancelListMenu();
        GameHost.backToWorld();
    }

    /** The in-game menu's services item asks for the server's menu (-30); a tapped choice is sent and answered. */
    @Test
    public void serverMenuChoiceIsSentAndAnswered() throws Exception {
        openServices();
        GameHost.choose("Players online"); // a tap on it
        assertTrue("the players list", GameHost.await(() -> MainCanvas.popup.active
                && "Players online".equals(MainCanvas.popup.title), 5000));
    }

    /** The server menu's cancel: a tap outside the menu's row closes it and no choice goes out. */
    @Test
    public void cancelledServerMenuSendsNoChoice() throws Exception {
        openServices();
        int choices = WorldInputTest.sent(-30);
        cancelListMenu();
        Thread.sleep(500);
        assertEquals(choices, WorldInputTest.sent(-30));
        assertEquals(null, MainCanvas.activeDialog);
        assertTrue(!MainCanvas.popup.active && MainCanvas.currentScreen == MainCanvas.mainMenu);
    }

    /** The server's form (-31) is filled in and submitted; the message reaches the other player. */
    @Test
    public void serverFormIsFilledAndSubmitted() throws Exception {
        GameHost.enterWorld();
        friend = new OtherPlayer();
        ChatInput[] fields = openForm();
        typeInto(fields[1], "hello there");
        typeInto(fields[0], friend.name); // a tap on the first field takes the typing back from the second
        ItemsTest.tap(MainCanvas.settingsScreen.leftButton);
        assertTrue("closed", GameHost.await(() -> MainCanvas.activeDialog == null, 3000));
        DataInputStream chat = friend.await(-73);
        assertEquals(GameHost.NAME, chat.readUTF());
        assertEquals("hello there", chat.readUTF());
    }

    /** The server form's other ends: the close button sends nothing; a name nobody has is refused by the server. */
    @Test
    public void closedFormSendsNothingAndUnknownNameIsRefused() throws Exception {
        GameHost.enterWorld();
        openForm();
        int forms = WorldInputTest.sent(-31);
        ItemsTest.tap(MainCanvas.settingsScreen.rightButton);
        assertTrue(GameHost.await(() -> MainCanvas.activeDialog == null, 3000));
        ChatInput[] fields = openForm();
        assertEquals(forms, WorldInputTest.sent(-31));
        typeInto(fields[0], "nobody");
        ItemsTest.tap(MainCanvas.settingsScreen.leftButton);
        assertTrue(GameHost.await(() -> ItemsTest.dialogText().equals("No other player named \"nobody\" is online."), 5000));
    }

    /** A form (-31) takes the one-field prompt's field: the prompt opens again after it, as the trade's amount. */
    @Test
    public void promptOpensAfterAForm() throws Exception {
        GameHost.enterWorld();
        friend = new OtherPlayer();
        tapMerchant();
        GameHost.choose("Private message");
        assertTrue("the form", GameHost.await(() -> MainCanvas.activeDialog == MainCanvas.settingsScreen, 5000));
        ItemsTest.tap(MainCanvas.settingsScreen.rightButton); // "Đóng"
        friend.send(-77, (byte) -1, GameHost.NAME); // the other asks for a trade
        assertTrue("the trade window", GameHost.await(() -> MainCanvas.currentScreen instanceof TradeScreen, 10000)); // (not getInstance: made here, it could race the game's)
        TradeTest.tapCell(TradeTest.potionRow(TradeScreen.getInstance()));
        GameHost.tap(TradeScreen.getInstance(), "submitButton");
        assertTrue("the amount is asked", GameHost.await(() -> MainCanvas.activeDialog == MainCanvas.settingsScreen
                && !MainCanvas.settingsScreen.listMode, 5000));
        friend.send(-77, (byte) -2);
    }

    /** A yes/no box asks before the mode goes on; no closes it, yes sends 49 and the server's answer sets it. */
    @Test
    public void yesNoBoxAsksBeforeTheModeGoesOn() throws Exception {
        GameHost.enterWorld();
        Player2 hero = BattleScreen.player;
        assertEquals(-1, hero.pkMode);
        GameHost.menuIcon(2);
        assertTrue(GameHost.await(() -> MainCanvas.activeDialog instanceof SpeechBubble, 5000));
        assertEquals("Có", MainCanvas.activeDialog.leftLabel.label);
        assertEquals("Không", MainCanvas.activeDialog.bottomLabel.label);
        ItemsTest.tap(MainCanvas.activeDialog.bottomLabel);
        assertTrue(GameHost.await(() -> MainCanvas.activeDialog == null, 3000));
        GameHost.menuIcon(2); // the seconds it takes: time for a wrong 49 to be answered
        assertTrue(GameHost.await(() -> MainCanvas.activeDialog instanceof SpeechBubble, 5000));
        assertEquals(-1, hero.pkMode);
        ItemsTest.tap(MainCanvas.activeDialog.leftLabel);
        assertTrue("on", GameHost.await(() -> hero.pkMode == 0, 5000));
        GameHost.menuIcon(2); // on: no question, it goes off
        assertTrue("off", GameHost.await(() -> hero.pkMode == -1, 5000));
        assertEquals(null, MainCanvas.activeDialog);
    }

    /** The in-game menu's mode picker: a tapped mode is sent on closing (49, 1-5); its other button turns it off (-1). */
    @Test
    public void modePickerSendsTheChosenMode() throws Exception {
        GameHost.enterWorld();
        Player2 hero = BattleScreen.player;
        PartyPanel picker = MainCanvas.popup;
        GameHost.menuIcon(1);
        assertTrue(GameHost.await(() -> picker.active && picker.mode == 1, 5000));
        GameHost.tapAt(((int[]) ItemsTest.get(picker, "slotX"))[2], picker.posY + picker.height / 2);
        assertEquals(2, picker.selectedIndex);
        ItemsTest.tap(picker.closeButton);
        assertTrue("mode 3", GameHost.await(() -> hero.pkMode == 3, 5000));
        assertTrue(!picker.active);
        GameHost.menuIcon(1);
        assertTrue("the current mode is shown", GameHost.await(() -> picker.active && picker.selectedIndex == 2, 5000));
        ItemsTest.tap((MenuItem) ItemsTest.get(picker, "actionButton"));
        assertTrue("off", GameHost.await(() -> hero.pkMode == -1, 5000));
    }

    /** A second tap on the targeted player offers its actions; the invitation's notice shows in the ticker (46). */
    @Test
    public void noticeOfTheServerShowsInTheTicker() throws Exception {
        GameHost.enterWorld();
        friend = new OtherPlayer();
        assertTrue(GameHost.await(() -> MainCanvas.mainMenu.findUnit(friend.id, 0) != null
                && MainCanvas.mainMenu.findUnit(friend.id, 0).x == BattleScreen.player.x + 24, 5000));
        Sprite other = MainCanvas.mainMenu.findUnit(friend.id, 0);
        WorldInputTest.tapWorld(other.x, other.y - 8);
        WorldInputTest.tapWorld(other.x, other.y - 8);
        assertEquals(friend.name, MainCanvas.listMenu.title);
        GameHost.choose("Mời vào nhóm");
        String notice = "Invitation sent to " + friend.name + ".";
        assertTrue("in the ticker", GameHost.await(() -> notice.equals(MainCanvas.ticker.title) // short: the title, long: the scrolling header
                || notice.equals(MainCanvas.ticker.subtitle), 5000));
        assertEquals(1, friend.await(48).readByte());
    }

    /** The ferryman's places (-64) are offered for him; the one confirmed goes out (-64) and the map is entered there. */
    @Test
    public void placeOfTheListIsConfirmedAndTravelledTo() throws Exception {
        GameHost.enterWorld();
        assertTrue("the ferryman", GameHost.await(() -> MainCanvas.mainMenu.findUnit(101, 2) != null, 5000));
        Sprite ferry = MainCanvas.mainMenu.findUnit(101, 2);
        WorldInputTest.tapWorld(ferry.x, ferry.y - 8);
        GameHost.choose("West pier");
        assertTrue(GameHost.await(() -> ItemsTest.dialogText().equals("Cross to the West pier?"), 3000));
        ItemsTest.tap(MainCanvas.activeDialog.bottomLabel); // no: nothing goes out
        int trips = WorldInputTest.sent(-64);
        Thread.sleep(300);
        assertEquals(trips, WorldInputTest.sent(-64));
        WorldInputTest.tapWorld(ferry.x, ferry.y - 8);
        GameHost.choose("West pier");
        assertTrue(GameHost.await(() -> ItemsTest.dialogText().equals("Cross to the West pier?"), 3000));
        short[] aliases = game.net.handler.PacketHandler.tileAliases;
        ItemsTest.tap(MainCanvas.activeDialog.leftLabel);
        assertTrue("at the pier", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu
                && BattleScreen.player.x >> 4 == 9 && BattleScreen.player.y >> 4 == 20, 10000));
        assertTrue("through the world's reset (16): its tile alias table loaded", game.net.handler.PacketHandler.tileAliases != aliases);
    }

    /** The player table (66); a row tapped twice offers its actions, and the one chosen (66/15) shows that player. */
    @Test
    public void tableRowActionShowsThatPlayer() throws Exception {
        GameHost.enterWorld();
        friend = new OtherPlayer();
        FormationScreen table = openTable();
        int row = -1;
        for (int i = 0; i < FormationScreen.unitList.size(); i++) {
            if (friend.name.equals(((BaseSprite) FormationScreen.unitList.get(i)).name)) {
                row = i;
            }
        }
        assertTrue("on this small screen the list shows row 0 and the top of row 1", row == 0 || row == 1);
        assertEquals("a new player's level", 1, ((BaseSprite) FormationScreen.unitList.get(row)).level);
        int x = (Integer) ItemsTest.get(table, "originX") + (Integer) ItemsTest.get(table, "panelWidth") / 2 + 20;
        int y = (Integer) ItemsTest.get(table, "originY") + 40 + row * 35 + 2;
        GameHost.tapAt(x, y); // selects the row
        GameHost.tapAt(x, y); // acts on it
        GameHost.choose("View");
        assertTrue("the player's info", GameHost.await(() -> MainCanvas.currentScreen == UnitInfoScreen.getInstance()
                && UnitInfoScreen.charFocus != null && friend.name.equals(UnitInfoScreen.charFocus.name), 5000));
    }

    /** The player table's tabs ask the server for their rows (66/14); the header's X closes the table and drops its rows. */
    @Test
    public void tableTabsAskForTheirRowsAndTheXCloses() throws Exception {
        GameHost.enterWorld();
        FormationScreen table = openTable();
        tapTab(table, 1);
        assertTrue("the party tab", GameHost.await(() -> FormationScreen.itemList.size() > 0
                && ((OptionList) FormationScreen.itemList.get(0)).options[0].equals(FormationScreen.unitList.size() + " in the party"), 5000));
        tapTab(table, 0);
        assertTrue("the online tab", GameHost.await(() -> FormationScreen.itemList.size() > 0
                && ((OptionList) FormationScreen.itemList.get(0)).options[0].endsWith(" online") && FormationScreen.unitList.size() > 0, 5000));
        ItemsTest.tap((MenuItem) ItemsTest.get(table, "headerButton"));
        assertTrue(GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu, 3000));
        assertEquals(0, FormationScreen.unitList.size());
    }

    /** The in-game menu's table item (66, -1). */
    static FormationScreen openTable() throws Exception {
        GameHost.menuIcon(7);
        FormationScreen table = FormationScreen.getInstance();
        assertTrue("the table, drawn", GameHost.await(() -> MainCanvas.currentScreen == table && FormationScreen.unitList.size() > 0
                && (Integer) ItemsTest.get(ItemsTest.get(table, "buttonScroller"), "itemSize") == 90, 5000)); // (its scrollers take their places when drawn)
        return table;
    }

    /** The tabs scroll in a row of 90 px steps right of the divider; on this small screen the second one only peeks in. */
    static void tapTab(FormationScreen table, int i) throws Exception {
        int width = (Integer) ItemsTest.get(table, "panelWidth");
        int left = (Integer) ItemsTest.get(table, "originX") + 1 + width / 3 - 10;
        MenuItem tab = (MenuItem) ((app.map.ObjectList) ItemsTest.get(table, "buttons")).get(i);
        GameHost.tapAt(Math.min(left + i * 90 + 45, left + width - (1 + width / 3 - 10) - 3), tab.y + tab.height / 2);
    }

    /** A tap on the merchant (23): his services. */
    static void tapMerchant() throws Exception {
        assertTrue("the merchant", GameHost.await(() -> MainCanvas.mainMenu.findUnit(100, 2) != null, 5000));
        Sprite merchant = MainCanvas.mainMenu.findUnit(100, 2);
        WorldInputTest.tapWorld(merchant.x, merchant.y - 8);
    }

    static void openServices() throws Exception {
        GameHost.enterWorld();
        GameHost.menuIcon(8);
        assertTrue("services", GameHost.await(() -> "Services".equals(MainCanvas.listMenu.title)
                && !MainCanvas.listMenu.isScrolledPastEdge(), 5000));
    }

    /** The services' private message form: the player's name and the message. */
    static ChatInput[] openForm() throws Exception {
        MessageBox form = MainCanvas.settingsScreen;
        ItemsTest.services("Private message");
        assertTrue("the form", GameHost.await(() -> MainCanvas.activeDialog == form && "Private message".equals(form.caption), 5000));
        ChatInput[] fields = (ChatInput[]) ItemsTest.get(form, "items");
        assertEquals(2, fields.length);
        return fields;
    }

    static void typeInto(ChatInput field, String text) throws Exception {
        GameHost.tapAt(field.posX + 10, field.posY + field.height / 2);
        assertTrue(field.focused);
        GameHost.type(text);
    }

    /** A tap above its row cancels a list menu. */
    static void cancelListMenu() throws Exception {
        if (MainCanvas.listMenu.initialized) {
            GameHost.await(() -> !MainCanvas.listMenu.isScrolledPastEdge(), 3000);
            GameHost.tapAt(MainCanvas.screenWidth / 2, 20);
            assertTrue(GameHost.await(() -> !MainCanvas.listMenu.initialized, 3000));
        }
    }
}
