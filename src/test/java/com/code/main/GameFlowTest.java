package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.LoginScreen;
import app.game.BattleScreen;
import app.game.MainMenuScreen;
import app.map.MapManager;
import app.map.RmsStore;

import org.junit.Test;

/** The start, the guest login, character creation and entering the world, against the stand-in. */
public class GameFlowTest {

    @Test
    public void startShowsTheLoginScreenAndGuestPlayReachesTheWorld() throws Exception {
        GameHost.start();
        assertTrue("login screen", GameHost.await(new GameHost.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == LoginScreen.getInstance() && !MainCanvas.loading;
            }
        }, 30000));

        // "Play" with no account: the server makes one, saved for the next start.
        LoginScreen.getInstance().handleCommand(0, null);
        assertTrue("character creation", GameHost.await(new GameHost.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == MainMenuScreen.getInstance();
            }
        }, 30000));
        String account = RmsStore.readString(RmsStore.accountKey);
        assertNotNull(account);
        assertTrue(!account.equals("-1"));

        GameHost.tap(MainMenuScreen.getInstance(), "menuList");
        GameHost.type("hero");
        GameHost.tap(MainMenuScreen.getInstance(), "soundButton");
        assertTrue("world screen", GameHost.await(new GameHost.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == MainCanvas.mainMenu;
            }
        }, 30000));
        assertEquals("hero", BattleScreen.player.name);
        assertEquals(7, MapManager.mapId);
    }
}
