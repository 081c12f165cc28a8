package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.MenuScreen;
import app.map.RmsStore;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The settings panel of the in-game menu: a toggle changes and the phone keeps it. */
public class SettingsTest {

    /** The in-game menu's fifth icon, the settings panel, chosen with the keys. */
    static MenuScreen openSettings() throws Exception {
        GameHost.enterWorld();
        MenuScreen menu = MainCanvas.particles;
        MainCanvas.mainMenu.leftLabel.activate(); // "Menu": the icon strip
        Thread.sleep(1000);
        for (int i = 0; i < 5; i++) {
            GameHost.press(Canvas.RIGHT);
        }
        GameHost.press(Canvas.FIRE);
        assertTrue("the settings panel", GameHost.await(() -> {
            try {
                return (Boolean) StartTest.field(menu, "menuOpen");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        return menu;
    }

    static void close(MenuScreen menu) throws Exception {
        GameHost.tap(menu, "modalItem"); // "Đóng"
        assertTrue("the menu closes", GameHost.await(() -> !menu.running, 5000));
    }

    @Test
    public void aTappedToggleChangesAndThePhoneKeepsIt() throws Exception {
        MenuScreen menu = openSettings();
        try {
            boolean before = menu.toggles[0];
            int[][] rows = (int[][]) StartTest.field(menu, "keyRowPos");
            GameHost.tapAt(rows[0][0] + 40, rows[0][1]);
            assertEquals(!before, menu.toggles[0]);
            assertEquals(before ? 0 : 1, RmsStore.loadInt(RmsStore.firstToggleKey));
        } finally {
            close(menu);
        }
    }

    @Test
    public void aToggleChangedWithTheKeysIsKeptToo() throws Exception {
        MenuScreen menu = openSettings();
        try {
            boolean before = menu.toggles[1];
            GameHost.press(Canvas.DOWN); // row 0
            GameHost.press(Canvas.DOWN); // row 1
            GameHost.press(Canvas.FIRE);
            assertEquals(!before, menu.toggles[1]);
            assertEquals(before ? 0 : 1, RmsStore.loadInt(RmsStore.secondToggleKey));
        } finally {
            close(menu);
        }
    }
}
