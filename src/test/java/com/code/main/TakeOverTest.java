package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.chat.LoginScreen;
import app.game.BattleScreen;
import app.game.LoadingScene;
import app.map.ConnectionManager;
import app.map.RmsStore;

import java.io.DataInputStream;

import org.junit.Test;

/** An account logged in on another phone: the phone that had it goes back to its login screen (5, -1); the login that takes it waits its seconds and comes in by itself (5, N). */
public class TakeOverTest {

    static long secondsLeft(LoadingScene loading) {
        try {
            return (Long) StartTest.field(loading, "secondsLeft");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anAccountLoggedInElsewhereSendsThisPhoneToTheLoginScreenWithTheMessage() throws Exception {
        GameHost.enterWorld();
        OtherPlayer other = new OtherPlayer();
        try {
            other.send(1, RmsStore.readString(RmsStore.accountKey), RmsStore.readString(RmsStore.passwordKey), "1");
            StartTest.awaitDialog("Your account was logged in on another phone.");
            assertSame(LoginScreen.getInstance(), MainCanvas.currentScreen);
            assertTrue("the link stays", ConnectionManager.getInstance().connected);
            DataInputStream wait = other.await(5); // the other waits for the character to leave
            wait.readUTF();
            assertTrue(wait.readByte() > 0);
            StartTest.closeBox();
        } finally {
            other.leave();
        }
    }

    @Test
    public void playOnAnAccountInUseElsewhereCountsDownAndLogsInAgainByItself() throws Exception {
        StartTest.toLoginScreen();
        OtherPlayer other = new OtherPlayer();
        try {
            other.send(1, RmsStore.readString(RmsStore.accountKey), RmsStore.readString(RmsStore.passwordKey), "1");
            other.await(12); // the hero's character plays on the other phone
            StartTest.tapRow(0); // "Play" with the kept account
            LoadingScene loading = LoadingScene.getInstance();
            assertTrue("the loading scene counts the seconds, the link closed", GameHost.await(() -> MainCanvas.currentScreen == loading
                    && !ConnectionManager.getInstance().connected && secondsLeft(loading) > 0, 10000));
            DataInputStream kick = other.await(5);
            kick.readUTF();
            assertEquals("the other phone goes back to its login screen", -1, kick.readByte());
            StartTest.awaitScreen(MainCanvas.mainMenu, "the world, logged in again");
            assertEquals(GameHost.NAME, BattleScreen.player.name);
        } finally {
            other.leave();
        }
    }
}
