package com.code.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.MenuScreen;
import app.map.RmsStore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The settings panel of the in-game menu: a toggle changes and the phone keeps it. */
public class SettingsTest {

    /** The in-game menu's fifth icon, the settings panel, chosen with the keys. */
    static MenuScreen openSettings() throws Exception {
        GameHost.enterWorld();
        MenuScreen menu = MainCanvas.particles;
        GameHost.menuIcon(4);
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

    /** A tap on a tab's label at the panel's top: 0 general, 1 the server's list, 2 the board, 3 the flags. */
    static void tapTab(MenuScreen menu, int tab) throws Exception {
        int cell = (Integer) StartTest.field(menu, "cellWidth");
        GameHost.tapAt((Integer) StartTest.field(menu, "panelX") + tab * cell + cell / 2, (Integer) StartTest.field(menu, "panelY") + 11);
        assertEquals(tab, StartTest.field(menu, "activeTab"));
    }

    /** The list tab (the server's names) toggles the tapped row only, and a tab tap leaves it; the last tab paints. */
    @Test
    public void theListTabTogglesTheTappedRowAndIsLeftByATab() throws Exception {
        MenuScreen menu = openSettings();
        try {
            tapTab(menu, 1);
            boolean[] before = MenuScreen.soundOn.clone();
            GameHost.tapAt((Integer) StartTest.field(menu, "panelX") + 40, (Integer) StartTest.field(menu, "panelY") + 30 + 20 + 10);
            assertEquals(!before[1], MenuScreen.soundOn[1]);
            tapTab(menu, 3);
            assertEquals(before[0], MenuScreen.soundOn[0]);
            assertEquals(!before[1], MenuScreen.soundOn[1]);
            MainCanvas.instance.paint(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
        } finally {
            close(menu);
        }
    }

    /** Closed on the list tab, the panel takes no more taps: one where its rows were only closes the icon strip. */
    @Test
    public void aPanelClosedOnTheListTabTakesNoTapOnItsRows() throws Exception {
        MenuScreen menu = openSettings();
        int x = (Integer) StartTest.field(menu, "panelX") + 40, y = (Integer) StartTest.field(menu, "panelY") + 30 + 20 + 10;
        try {
            tapTab(menu, 1);
        } finally {
            close(menu);
        }
        boolean[] before = MenuScreen.soundOn.clone();
        GameHost.tapSoftKey(MainCanvas.mainMenu, MainCanvas.mainMenu.leftLabel); // "Menu": the icon strip
        assertTrue("the icon strip", GameHost.await(() -> menu.running, 5000));
        Thread.sleep(1000); // it slides in
        GameHost.tapAt(x, y);
        assertTrue("the strip closes", GameHost.await(() -> !menu.running, 5000));
        assertArrayEquals(before, MenuScreen.soundOn);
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
