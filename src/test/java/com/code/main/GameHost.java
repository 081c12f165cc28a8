package com.code.main;

import static org.junit.Assert.assertTrue;

import app.chat.LoginScreen;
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
        Headless.main(new String[] {"--appclassloader", "system", "com.code.main.GameMidlet"});
    }

    /**
     * Brings the player into the world from wherever the game is. The first time, as a new player
     * does: the login screen's "Play" with no account (the server makes one, which the phone keeps),
     * the character's name typed and confirmed. Later, from the login screen, "Play" logs in with
     * the kept account. Each step is awaited.
     */
    static synchronized void enterWorld() throws Exception {
        start();
        if (MainCanvas.currentScreen == MainCanvas.mainMenu && app.map.ConnectionManager.getInstance().connected) {
            return;
        }
        assertTrue("login screen", await(new Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen == LoginScreen.getInstance() && !MainCanvas.loading;
            }
        }, 30000));
        LoginScreen.getInstance().handleCommand(0, null);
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
        MainCanvas.instance.pointerPressed(x, y);
        Thread.sleep(200);
        MainCanvas.instance.pointerReleased(x, y);
        Thread.sleep(200);
    }

    /** Types a text as the phone's keys would, into whatever field the current screen focuses. */
    static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            MainCanvas.instance.keyPressed(text.charAt(i));
            MainCanvas.instance.keyReleased(text.charAt(i));
        }
    }
}
