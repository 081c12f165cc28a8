package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.command.MenuScreen;
import game.net.handler.BaseSprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Friends, match invitations and the message window's tabs, with a second player. */
public class SocialTest {

    private OtherPlayer other;

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.leave();
        }
        GameHost.backToWorld();
    }

    /** The names of a players list (50, type 0) as the stand-in sends it. */
    static List<String> names(DataInputStream list) throws IOException {
        list.readByte();
        list.readUTF();
        List<String> names = new ArrayList<String>();
        for (int n = list.readShort(); names.size() < n;) {
            list.readShort();
            names.add(list.readUTF());
            list.readByte();
            list.readInt();
            list.readLong();
            list.readByte();
            list.readUTF();
            list.readByte();
        }
        return names;
    }

    /** The other player picks an option on the hero's row of its players list (the services' "Players online"). */
    void otherPicksOnTheHero(int option) throws Exception {
        other.send(-30, (short) 55, (byte) 0, (byte) 2);
        int row = names(other.await(50)).indexOf(GameHost.NAME);
        other.send(50, (byte) 0, "Players online", (byte) option, (short) row);
    }

    @Test
    public void aFriendRequestIsAcceptedFromTheInboxAndBothListTheOther() throws Exception {
        GameHost.enterWorld();
        other = new OtherPlayer();
        otherPicksOnTheHero(3); // "Add friend"
        assertTrue("the request in the inbox", GameHost.await(() -> MenuScreen.findEntry(other.name, (byte) 1) != null, 10000));
        PartyTest.openEntry(other.name, (byte) 1);
        assertEquals(other.name + " muốn kết bạn với bạn.", StartTest.dialog());
        GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.leftLabel); // OK
        assertTrue("the asker hears yes", other.hears(GameHost.NAME + " accepted your friend request"));
        GameHost.tap(MainCanvas.inbox, "closeButton");

        GameHost.menuIcon(3); // "Bạn bè"
        assertTrue("the hero's friends", GameHost.await(() -> MainCanvas.popup.active && "Friends".equals(MainCanvas.popup.title)
                && MainCanvas.popup.items.size() == 1 && ((BaseSprite) MainCanvas.popup.items.get(0)).getName().equals(other.name), 10000));
        other.send(101, (byte) 4, "");
        assertEquals(java.util.Arrays.asList(GameHost.NAME), names(other.await(50)));
    }

    /** After an alert in the shared box (here the rewards' for an empty code), the question has only its own buttons. */
    @Test
    public void aMatchInvitationIsAnsweredAndTheInviterHearsIt() throws Exception {
        game.battle.GiftCodeScreen rewards = ItemsTest.openRewards();
        ItemsTest.giftCode(rewards, "");
        StartTest.closeBox();
        ItemsTest.leave(rewards);
        other = new OtherPlayer();
        otherPicksOnTheHero(4); // "Invite to match"
        assertTrue("the invitation in the inbox", GameHost.await(() -> MenuScreen.findEntry(other.name, (byte) 4) != null, 10000));
        PartyTest.openEntry(other.name, (byte) 4);
        assertEquals(other.name + " mời bạn vào trận cấp 1 sao.", StartTest.dialog());
        GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.bottomLabel); // "Đăng ký"
        assertTrue("the inviter hears it", other.hears(GameHost.NAME + " signed up for your match invitation"));
    }

    /** A line in the message window's tab of a player goes to that player (-5), whose line comes into that tab. */
    @Test
    public void aMessageTabSendsToThePlayerItNamesAndShowsTheAnswer() throws Exception {
        GameHost.enterWorld();
        other = new OtherPlayer();
        other.send(-5, GameHost.NAME, "hi there");
        assertTrue("its tab with the line", GameHost.await(() -> ChatTest.tabHas(other.name, other.name + ": hi there"), 10000));
        app.game.ChatScreen window = app.game.ChatScreen.getInstance();
        WorldInputTest.tapWorld(app.game.BattleScreen.player.x, app.game.BattleScreen.player.y - 8); // a tap on the hero
        assertEquals(window, MainCanvas.currentScreen);
        for (int i = 0; i < 5 && !((game.net.handler.Dialog) StartTest.field(window, "activeTab")).title.equals(other.name); i++) {
            GameHost.press(javax.microedition.lcdui.Canvas.RIGHT);
        }
        Thread.sleep(1100); // a line may go a second after the window opens
        GameHost.type("hello back");
        ItemsTest.tap(window.rightLabel); // "Chat"
        DataInputStream line = other.await(-5);
        assertEquals(GameHost.NAME, line.readUTF());
        assertEquals(GameHost.NAME + ": hello back", line.readUTF());
        assertTrue("its own line", ChatTest.tabHas(other.name, GameHost.NAME + ": hello back"));
    }
}
