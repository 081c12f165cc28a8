package com.code.main;

import static org.junit.Assert.assertTrue;

import app.chat.LoginScreen;
import app.game.LevelMenu;
import app.game.MainMenuScreen;

import java.io.File;

import org.microemu.app.Headless;

/**
 * Starts, once per test run, the stand-in game server (stubs/GameServer.java) on this machine and
 * the game's MIDlet in MicroEmulator's headless host, in this JVM so the tests see its state.
 */
final class GameHost {

    interface Condition {
        boolean holds();
    }

    /** The name the test player's character takes. */
    static final String NAME = "hero";

    private static final File LOG = new File("target/stub.log");
    private static Process server;
    private static boolean created;

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        // Its first line says it listens; a server left over on the port would make it fail instead.
        assertTrue("the stand-in server listens", await(new Condition() {
            public boolean holds() {
                try {
                    return new String(java.nio.file.Files.readAllBytes(LOG.toPath())).startsWith("Stand-in game server listening");
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        }, 30000));
        System.setProperty("game.host", "127.0.0.1");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "com.code.main.GameMidlet"});
    }

    /**
     * Brings the player into the world from wherever the game is. The first time, as a new player
     * does: the server list that the start shows, its first server tapped, the login screen's "Play"
     * with no account (the server makes one, which the phone keeps), the character's name typed and
     * confirmed. Later, from the login screen, "Play" logs in with the kept account. Each step is
     * awaited.
     */
    static synchronized void enterWorld() throws Exception {
        start();
        if (MainCanvas.currentScreen == MainCanvas.mainMenu && app.map.ConnectionManager.getInstance().connected) {
            return;
        }
        if (MainCanvas.currentScreen == LevelMenu.getInstance()) {
            tapServer(0);
        }
        assertTrue("login screen", await(new Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == LoginScreen.getInstance() && !MainCanvas.loading
                        && MainCanvas.activeDialog == null;
            }
        }, 30000));
        StartTest.tapRow(0); // "Play"
        if (!created) {
            assertTrue("character creation", await(new Condition() {
                public boolean holds() {
                    return MainCanvas.currentScreen == MainMenuScreen.getInstance();
                }
            }, 30000));
            tap(MainMenuScreen.getInstance(), "menuList");
            type(NAME);
            tap(MainMenuScreen.getInstance(), "soundButton");
            created = true;
        }
        assertTrue("world screen", await(new Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == MainCanvas.mainMenu;
            }
        }, 30000));
    }

    /** After a test that may have stopped half-way: no dialog, panel or screen left over the world. */
    static void backToWorld() {
        MainCanvas.clearDialog();
        MainCanvas.popup.active = false;
        if (MainCanvas.currentScreen != MainCanvas.mainMenu && app.map.ConnectionManager.getInstance().connected) {
            MainCanvas.mainMenu.show();
        }
    }

    /** A tap on a row of the server list (LevelMenu): a touch phone's "Chọn" of that server. */
    static void tapServer(int row) throws InterruptedException {
        tapAt(MainCanvas.screenCenterX, MainCanvas.scrollOffset - 30 + row * 30 + 15);
    }

    /** Waits until the condition holds; false when it still doesn't after the given time. */
    static boolean await(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** Taps a button or a field of a screen as a finger would: pressed and released at its centre. */
    static void tap(Object screen, String field) throws Exception {
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Object target = f.get(screen);
        int x;
        int y;
        if (target instanceof game.net.handler.MenuItem) {
            game.net.handler.MenuItem button = (game.net.handler.MenuItem) target;
            x = button.x + button.width / 2;
            y = button.y + button.height / 2;
        } else {
            app.game.Widget widget = (app.game.Widget) target;
            x = widget.posX + widget.width / 2;
            y = widget.posY + widget.height / 2;
        }
        tapAt(x, y);
    }

    /** A tap on a soft key of a screen or box (its left, right or bottom label), where InfoOverlay draws it. */
    static void tapSoftKey(game.net.handler.InfoOverlay owner, game.net.handler.MenuItem key) throws InterruptedException {
        int x = key == owner.leftLabel ? game.net.handler.InfoOverlay.leftX : key == owner.rightLabel
                ? game.net.handler.InfoOverlay.centerX + (owner.leftLabel != null ? 38 : 0) : game.net.handler.InfoOverlay.bottomX;
        int y = key == owner.leftLabel ? game.net.handler.InfoOverlay.leftY : key == owner.rightLabel
                ? game.net.handler.InfoOverlay.centerY : game.net.handler.InfoOverlay.bottomY;
        tapAt(x + key.width / 2, y + key.height / 2);
    }

    /**
     * The in-game menu's icon of that place in its strip (0 the messages ... 10 log out): the world's
     * "Menu" tapped, then the keys along the strip to it, then fire.
     */
    static void menuIcon(int index) throws Exception {
        tapSoftKey(MainCanvas.mainMenu, MainCanvas.mainMenu.leftLabel); // "Menu": the icon strip
        assertTrue("the icon strip", await(() -> MainCanvas.particles.running, 5000));
        Thread.sleep(1000); // it slides in
        for (int i = 0; i <= index; i++) {
            press(javax.microedition.lcdui.Canvas.RIGHT);
        }
        press(javax.microedition.lcdui.Canvas.FIRE);
    }

    /** A key of the phone, by its game action (javax.microedition.lcdui.Canvas.RIGHT, FIRE, ...). */
    static void press(int action) throws InterruptedException {
        int key = MainCanvas.instance.getKeyCode(action);
        betweenFrames();
        MainCanvas.instance.keyPressed(key);
        Thread.sleep(150);
        MainCanvas.instance.keyReleased(key);
        Thread.sleep(150);
    }

    /** Taps the item of that label in the open list menu (its items stand in a row at the bottom). */
    static void choose(String label) throws Exception {
        final app.game.ListMenu menu = MainCanvas.listMenu;
        assertTrue("a list menu", await(() -> menu.initialized && !menu.isScrolledPastEdge(), 5000));
        int i = 0;
        while (!((game.net.handler.MenuItem) menu.items.get(i)).label.equals(label)) {
            i++;
        }
        int x = menu.offsetX + i * menu.itemHeight + menu.itemHeight / 2 - app.game.ListMenu.scrollY;
        if (x < MainCanvas.screenWidth) {
            tapAt(x, menu.scrollLimit + menu.itemSize / 2);
        } else { // past the screen's edge: the keys, down to it, then fire
            while (menu.selectedIndex != i) {
                press(javax.microedition.lcdui.Canvas.DOWN);
            }
            press(javax.microedition.lcdui.Canvas.FIRE);
        }
        assertTrue("the list menu closes", await(() -> !menu.initialized, 5000));
    }

    /** A finger tap at a point of the screen: pressed and released there. */
    static void tapAt(int x, int y) throws InterruptedException {
        betweenFrames();
        MainCanvas.instance.pointerPressed(x, y);
        Thread.sleep(200);
        betweenFrames();
        MainCanvas.instance.pointerReleased(x, y);
        Thread.sleep(200);
    }

    /**
     * Waits until the game loop has just run a frame (40 ms apart), so input given now is read by
     * the next frame: given while a frame runs, it can be cleared at that frame's end unread.
     */
    static void betweenFrames() throws InterruptedException {
        int frame = MainCanvas.frameCounter;
        for (int i = 0; i < 500 && MainCanvas.frameCounter == frame; i++) {
            Thread.sleep(1);
        }
        Thread.sleep(15);
    }

    /** Types a text as the phone's keys would, into whatever field the current screen focuses. */
    static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            MainCanvas.instance.keyPressed(text.charAt(i));
            MainCanvas.instance.keyReleased(text.charAt(i));
        }
    }
}
