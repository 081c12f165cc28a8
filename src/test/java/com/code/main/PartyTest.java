package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.command.MenuScreen;
import app.game.BattleScreen;
import game.net.handler.MenuItem;
import game.net.handler.PartyMember;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The inbox (an invitation arrives and is answered), the party panel and the server's player list. */
public class PartyTest {

    /** A second player, once the hero sees it standing beside him. */
    static OtherPlayer arrive() throws Exception {
        final OtherPlayer other = new OtherPlayer();
        assertTrue("the other player comes", GameHost.await(() -> {
            game.net.handler.Sprite u = MainCanvas.mainMenu.findUnit(other.id, 0);
            return u != null && u.x == BattleScreen.player.x + 24 && u.y == BattleScreen.player.y;
        }, 10000));
        return other;
    }

    /** The hero invites the other through the player menu (the other tapped: made the target, then its menu); the other says yes. */
    static void join(OtherPlayer other) throws Exception {
        game.net.handler.Sprite u = MainCanvas.mainMenu.findUnit(other.id, 0);
        WorldInputTest.tapWorld(u.x, u.y - 8);
        WorldInputTest.tapWorld(u.x, u.y - 8);
        GameHost.choose("Mời vào nhóm");
        DataInputStream invite = other.await(48);
        assertEquals(1, invite.readByte());
        other.send(48, (byte) 2, (short) 1, invite.readUTF());
        other.await(48);
    }

    /** The in-game menu's party item; the server's answer opens the party panel. */
    static void openParty(final int members) throws Exception {
        GameHost.menuIcon(5);
        assertTrue("the party panel", GameHost.await(() -> MainCanvas.popup.active && MainCanvas.popup.mode == 3 && MainCanvas.popup.items.size() == members, 10000));
    }

    /** The in-game menu's inbox (its first icon), and the row of that entry tapped. */
    static void openEntry(String name, byte type) throws Exception {
        GameHost.menuIcon(0);
        assertTrue("the inbox", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.inbox, 5000));
        tapEntry(name, type);
    }

    /** The row of that entry in the open inbox: a tap selects it (unless it is), a tap on the selected row opens it. */
    static void tapEntry(String name, byte type) throws Exception {
        final MenuScreen inbox = MainCanvas.inbox;
        int row = MenuScreen.entries.items.indexOf(MenuScreen.findEntry(name, type));
        assertTrue("an inbox entry", row >= 0);
        int x = (Integer) StartTest.field(inbox, "x") + (Integer) StartTest.field(inbox, "width") / 2;
        int y = (Integer) StartTest.field(inbox, "y") + 22 + row * inbox.rowHeight + inbox.rowHeight / 2;
        if (inbox.selectedIndex != row) {
            GameHost.tapAt(x, y);
        }
        GameHost.tapAt(x, y);
    }

    static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < MainCanvas.popup.items.size(); i++) {
            PartyMember m = (PartyMember) MainCanvas.popup.items.get(i);
            names.add(m.name + (m.leader ? "*" : ""));
        }
        return names;
    }

    static List<String> actions() {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < MainCanvas.popup.menuItems.size(); i++) {
            labels.add(((MenuItem) MainCanvas.popup.menuItems.get(i)).label);
        }
        return labels;
    }

    /** Whether the screen, as the game last painted it, holds white (the rows' text) in that box. */
    static boolean whiteIn(int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage().getRGB(rgb, 0, w, x, y, w, h);
        for (int p : rgb) {
            if ((p & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    /** A row of the panel tapped twice (select, act), then the action picked from the list. */
    static void act(int row, String action) throws Exception {
        game.net.handler.PartyPanel panel = MainCanvas.popup;
        int x = panel.posX + panel.width / 2, y = panel.posY + row * panel.rowHeight + panel.rowHeight / 2;
        GameHost.tapAt(x, y);
        GameHost.tapAt(x, y);
        GameHost.choose(action);
    }

    @Test
    public void anInvitationArrivesInTheInboxAndTheAnswerIsSent() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer other = arrive();
        try {
            other.send(48, (byte) 1, BattleScreen.player.objectId);
            assertTrue("an inbox entry", GameHost.await(() -> MenuScreen.findEntry(other.name, (byte) 2) != null, 10000));
            openEntry(other.name, (byte) 2);
            app.game.SpeechBubble question = (app.game.SpeechBubble) MainCanvas.activeDialog;
            assertTrue(String.join(" ", question.lines).contains(other.name));
            GameHost.tapSoftKey(question, question.bottomLabel); // "Không"
            assertTrue("the inviter hears no", other.hears(GameHost.NAME + " declined"));
            assertNull(MainCanvas.activeDialog);
            assertNull("the entry is gone", MenuScreen.findEntry(other.name, (byte) 2));
            GameHost.tap(MainCanvas.inbox, "closeButton"); // "Đóng"
            assertEquals(MainCanvas.mainMenu, MainCanvas.currentScreen);
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    @Test
    public void theLeaderInvitesSeesAllInThePanelKicksAndDisbands() throws Exception {
        GameHost.enterWorld();
        OtherPlayer a = arrive(), b = a; // b comes once a is in: a tap on their shared spot finds the newest
        try {
            join(a);
            join(b = arrive());
            openParty(3);
            assertEquals(GameHost.NAME + "*", names().get(0));
            assertTrue(names().containsAll(java.util.Arrays.asList(a.name, b.name)));
            assertEquals(4, actions().size()); // leave, kick, disband, party chat

            act(names().indexOf(b.name), "Trục xuất");
            assertTrue("b is out", b.hears("You were removed"));
            openParty(2);
            act(0, "Giải tán");
            assertTrue("the party ends", a.hears("disbanded"));
        } finally {
            a.leave();
            b.leave();
            GameHost.backToWorld();
        }
    }

    @Test
    public void aMemberWhoAcceptedFromTheInboxMayOnlyLeave() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer other = arrive();
        try {
            other.send(48, (byte) 1, BattleScreen.player.objectId);
            assertTrue(GameHost.await(() -> MenuScreen.findEntry(other.name, (byte) 2) != null, 10000));
            openEntry(other.name, (byte) 2);
            GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.leftLabel); // "Có"
            assertTrue("the panel of the joined party", GameHost.await(() -> MainCanvas.popup.active && MainCanvas.popup.items.size() == 2, 10000));
            assertEquals(other.name + "*", names().get(0));
            assertEquals(2, actions().size()); // leave and party chat: no kick, no disband
            act(0, "Rời đội");
            assertTrue(other.hears(GameHost.NAME + " left the party"));
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    /** The party panel opened over the inbox by a "Có" and closed by its "Đóng" leaves the inbox's rows to taps. */
    @Test
    public void theInboxTakesRowTapsAfterThePartyPanelOverItIsClosed() throws Exception {
        GameHost.enterWorld();
        OtherPlayer a = arrive(), b = a;
        try {
            b = arrive();
            a.send(48, (byte) 1, BattleScreen.player.objectId);
            b.send(48, (byte) 1, BattleScreen.player.objectId);
            final String bName = b.name;
            assertTrue(GameHost.await(() -> MenuScreen.findEntry(bName, (byte) 2) != null, 10000));
            openEntry(a.name, (byte) 2);
            GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.leftLabel); // "Có"
            assertTrue("the party panel", GameHost.await(() -> MainCanvas.popup.active, 10000));
            GameHost.tap(MainCanvas.popup, "closeButton"); // "Đóng"
            assertTrue(!MainCanvas.popup.active);
            tapEntry(b.name, (byte) 2);
            assertTrue("b's invitation opens", String.join(" ", ((app.game.SpeechBubble) MainCanvas.activeDialog).lines).contains(b.name));
            GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.bottomLabel); // "Không"
        } finally {
            a.leave();
            b.leave();
            GameHost.backToWorld();
        }
    }

    /** The server's players list (PartyPanel mode 2), offered by the merchant: its rows painted, a row's action sent. */
    @Test
    public void theServersPlayerListActsOnTheChosenRow() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer other = arrive();
        try {
            ServerDialogsTest.tapMerchant();
            GameHost.choose("Players online");
            final game.net.handler.PartyPanel list = MainCanvas.popup;
            assertTrue("the list", GameHost.await(() -> list.active && list.mode == 2 && list.items.size() >= 2, 10000));
            assertTrue("both rows painted", GameHost.await(() -> whiteIn(list.posX + 50, list.posY + 10, 60, 14)
                    && whiteIn(list.posX + 50, list.posY + list.rowHeight + 10, 60, 14), 3000));
            int row = -1;
            for (int i = 0; i < MainCanvas.popup.items.size(); i++) {
                if (((game.net.handler.BaseSprite) MainCanvas.popup.items.get(i)).getName().equals(other.name)) {
                    row = i;
                }
            }
            assertTrue("the other is listed", row >= 0);
            act(row, "Invite to party");
            DataInputStream invite = other.await(48);
            assertEquals(1, invite.readByte());
            assertEquals(GameHost.NAME, invite.readUTF());
            assertTrue(!MainCanvas.popup.active);
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }
}
