/*
 * Drives the game from its start through GameHost's guest login and character creation, then
 * checks the account the phone kept, the character's name and the map reached.
 */
package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.BattleScreen;
import app.map.MapManager;
import app.map.RmsStore;

import org.junit.Test;

/** The start, the guest login, character creation and entering the world, against the stand-in. */
public class GameFlowTest {

    @Test
    public void theServerListTheLoginScreenAndGuestPlayReachTheWorld() throws Exception {
        GameHost.enterWorld();
        String account = RmsStore.readString(RmsStore.accountKey);
        assertNotNull(account);
        // The kept account must differ from "-1", the value a guest login sends, so the server's
        // new account was stored.
        assertTrue(!account.equals("-1"));
        assertEquals(GameHost.NAME, BattleScreen.player.name);
        assertEquals(7, MapManager.mapId);
    }
}
