package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.BattleScreen;
import game.net.handler.PlayerUnit;
import game.net.handler.QuickSlot;
import game.net.handler.Sprite;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

/** The world's own taps: on the ground, on an NPC, on another player, and on a quick slot. */
public class WorldInputTest {

    private OtherPlayer friend;

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            friend.leave();
        }
        ServerDialogsTest.cancelListMenu();
        GameHost.backToWorld();
    }

    /** A tap on open ground walks the player there; its position goes out (4) and the others see it. */
    @Test
    public void groundTapWalksThePlayerAndSendsItsPosition() throws Exception {
        GameHost.enterWorld();
        friend = new OtherPlayer();
        PlayerUnit p = BattleScreen.player;
        int tx = (p.x >> 4) - 2;
        int ty = (p.y >> 4) - 2;
        tapWorld((tx << 4) + 8, (ty << 4) + 8);
        assertTrue("walked there", GameHost.await(() -> p.x >> 4 == tx && p.y >> 4 == ty && p.actionState == 0, 10000));
        boolean seen = false;
        for (DataInputStream m; !seen && (m = friend.poll(4)) != null;) {
            m.readByte();
            m.readShort();
            seen = m.readShort() == p.objectId && m.readShort() == p.x && m.readShort() == p.y;
        }
        assertTrue("the other player sees the hero where it stopped", seen);
    }

    /** A tap on an NPC talks to it (23); the server's answer opens its menu. */
    @Test
    public void npcTapOpensTheServersMenu() throws Exception {
        GameHost.enterWorld();
        assertTrue("the merchant", GameHost.await(() -> MainCanvas.mainMenu.findUnit(100, 2) != null, 5000));
        Sprite npc = MainCanvas.mainMenu.findUnit(100, 2);
        tapWorld(npc.x, npc.y - 8);
        assertEquals(npc, MainCanvas.mainMenu.target);
        assertTrue("its menu", GameHost.await(() -> MainCanvas.listMenu.initialized
                && "Services".equals(MainCanvas.listMenu.title), 5000));
    }

    /** A tap on another player targets it (29); a quick slot's skill then goes at the target (50) and cools down. */
    @Test
    public void playerTapTargetsAndQuickSlotUsesTheSkillOnIt() throws Exception {
        GameHost.enterWorld();
        QuickSlot slot = PlayerUnit.slots[1];
        assertTrue("slot 1 holds a skill", GameHost.await(() -> slot.type == 1 && slot.isReady(), 5000));
        friend = new OtherPlayer();
        assertTrue("the other player", GameHost.await(() -> MainCanvas.mainMenu.findUnit(friend.id, 0) != null
                && MainCanvas.mainMenu.findUnit(friend.id, 0).x == BattleScreen.player.x + 24, 5000));
        Sprite other = MainCanvas.mainMenu.findUnit(friend.id, 0);
        int targets = sent(29);
        tapWorld(other.x, other.y - 8);
        assertEquals(other, MainCanvas.mainMenu.target);
        assertTrue("target sent", GameHost.await(() -> sent(29) == targets + 1, 3000));
        int skills = sent(50);
        tapSlot(1);
        assertFalse("cooling down", slot.isReady());
        assertTrue("skill sent", GameHost.await(() -> sent(50) == skills + 1, 3000));
        tapSlot(1); // still cooling down: not sent again
        Thread.sleep(500);
        assertEquals(skills + 1, sent(50));
    }

    /** A finger tap at a point of the map. */
    static void tapWorld(int x, int y) throws Exception {
        GameHost.tapAt(x - MainCanvas.mainMenu.cameraX, y - MainCanvas.mainMenu.cameraY);
    }

    /** The quick bar's slots sit in a row above the bottom right corner, 30 px each. */
    static void tapSlot(int i) throws Exception {
        GameHost.tapAt(MainCanvas.screenWidth - (5 - i) * 30 + 15, MainCanvas.screenHeight - 72 + 15);
    }

    /** How many messages of this type the player has sent, as the stand-in's log tells. */
    static int sent(int type) {
        try {
            int n = 0;
            for (String line : Files.readAllLines(Paths.get("target/stub.log"))) {
                if (line.equals(GameHost.NAME + " -> " + type)) {
                    n++;
                }
            }
            return n;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
