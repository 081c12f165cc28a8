package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.chat.LoginScreen;
import app.game.BattleScreen;
import app.game.GameMenu;
import app.game.LevelMenu;
import app.game.LoadingScene;
import app.game.MainMenuScreen;
import app.game.SpeechBubble;
import app.map.ConnectionManager;
import app.map.MapManager;
import app.map.RmsStore;
import app.map.ServerInfo;
import app.packet.NetEventHandler;
import app.ui.ChatInput;
import game.net.handler.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Headless;

/** The start: servers, "Play", the account form, leaving, exit, the loading wait, the lost link. */
public class StartTest {

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A tap on a row of the login screen: 0 "Play", 1 the account, 2 the server. */
    static void tapRow(int row) throws Exception {
        LoginScreen s = LoginScreen.getInstance();
        int w = (Integer) field(s, "spriteWidth");
        int h = (Integer) field(s, "spriteHeight");
        GameHost.tapAt((Integer) field(s, "baseX") - w / 2 - w / 3 - 2 + (w + w / 2 + 15) / 2,
                (Integer) field(s, "baseY") - 10 + row * (h + 5) - 20 + 15 + h / 2);
    }

    /** The text of the open message box, or null. */
    static String dialog() {
        Object d = MainCanvas.activeDialog;
        return d instanceof SpeechBubble ? String.join(" ", ((SpeechBubble) d).lines) : null;
    }

    static void awaitScreen(Object screen, String what) throws InterruptedException {
        assertTrue(what, GameHost.await(() -> MainCanvas.currentScreen == screen, 15000));
    }

    static void awaitDialog(String text) throws InterruptedException {
        assertTrue("the box \"" + text + "\"", GameHost.await(() -> dialog() != null && dialog().contains(text), 15000));
    }

    /** From the world to the login screen, as the in-game menu's "log out" does. */
    static void toLoginScreen() throws Exception {
        GameHost.enterWorld();
        GameHost.menuIcon(10); // "log out"
        awaitScreen(LoginScreen.getInstance(), "login screen");
    }

    /** A tap on the open box's right soft key (its "OK"); the box closes. */
    static void closeBox() throws InterruptedException {
        GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.rightLabel);
        assertTrue("the box closes", GameHost.await(() -> MainCanvas.activeDialog == null, 5000));
    }

    interface Step {
        void run() throws Exception;
    }

    /** The server list as the phone keeps it (record "ipnqsh"), read in as LevelMenu's constructor does. */
    static void storeServers(short... ports) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(ports.length);
        for (int i = 0; i < ports.length; i++) {
            out.writeUTF("Server " + (i + 1));
            out.writeUTF("127.0.0.1");
            out.writeShort(ports[i]);
        }
        RmsStore.save("ipnqsh", bytes.toByteArray());
        new LevelMenu();
    }

    /** From the login screen, with these servers in the list; the list as it was afterwards. */
    static void withServers(short[] ports, Step step) throws Exception {
        toLoginScreen();
        short[] kept = LevelMenu.ports;
        try {
            storeServers(ports);
            step.run();
        } finally {
            storeServers(kept);
        }
    }

    /** Picks a server in the server list (LevelMenu), which the start shows first: a tap on its row. */
    static void pickServer(int index) throws Exception {
        awaitScreen(LevelMenu.getInstance(), "server list");
        GameHost.tapServer(index);
        awaitScreen(LoginScreen.getInstance(), "login screen");
        assertEquals(index, LevelMenu.selectedIndex);
    }

    /** Runs a step of this class in a game started afresh in a JVM of its own (a fresh phone). */
    static void startAfresh(String step) throws Exception {
        GameHost.start(); // the stand-in
        File log = new File("target/" + step + ".log");
        Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), StartTest.class.getName(), step)
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            assertTrue("the game ends", game.waitFor(60, TimeUnit.SECONDS));
            assertEquals("the step ends well (" + log + ")", 0, game.exitValue());
        } finally {
            game.destroy();
        }
    }

    /** The child JVM of startAfresh: the game alone, then the step; it exits 0 when the step ends well. */
    public static void main(String[] args) throws Exception {
        try {
            System.setProperty("game.host", "127.0.0.1");
            Headless.main(new String[] {"--quit", "--resizableDevice", "240", "320", "--appclassloader", "system", "com.code.main.GameMidlet"});
            StartTest.class.getDeclaredMethod(args[0]).invoke(null);
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.exit(3);
    }

    /** From the start: the servers kept on the phone shown, the second one picked, then "Play". */
    static void pickTheSecondServer() throws Exception {
        storeServers((short) 19157, (short) 19155); // nothing listens on the first
        pickServer(1);
        tapRow(0);
        awaitScreen(MainMenuScreen.getInstance(), "a new player's character screen");
        assertEquals(19155, ServerInfo.port);
    }

    /** From the start: a tap on the row below the one server kept leaves it selected; its login goes through. */
    static void tapBelowTheServers() throws Exception {
        storeServers((short) 19155);
        awaitScreen(LevelMenu.getInstance(), "server list");
        GameHost.tapServer(1);
        awaitScreen(LoginScreen.getInstance(), "login screen");
        assertEquals(0, LevelMenu.selectedIndex);
        tapRow(0);
        assertTrue("in", GameHost.await(() -> MainCanvas.currentScreen == MainMenuScreen.getInstance()
                || MainCanvas.currentScreen == MainCanvas.mainMenu, 15000));
    }

    /** From the start: the server list, the login screen, a tap on its "Thoát", which ends the game. */
    static void exitFromTheLoginScreen() throws Exception {
        pickServer(0);
        MenuItem exit = LoginScreen.getInstance().leftLabel;
        assertEquals("Thoát", exit.label);
        GameHost.tapSoftKey(LoginScreen.getInstance(), exit);
        Thread.sleep(20000); // notifyDestroyed ends this JVM first (MicroEmulator's --quit)
        fail("the game still runs");
    }

    /** The account form (login screen row 1) with the name and the password typed. */
    static GameMenu form(String user, String pass) throws Exception {
        GameMenu form = MainCanvas.accountForm;
        tapRow(1);
        assertTrue("the account form", GameHost.await(() -> MainCanvas.activeDialog == form, 5000));
        fill(form, "nameInput", user);
        fill(form, "passInput", pass);
        return form;
    }

    /** The account form filled in, then its "Đăng nhập". */
    static void formLogin(String user, String pass) throws Exception {
        GameHost.tapSoftKey(form(user, pass), MainCanvas.accountForm.rightLabel);
    }

    static void fill(GameMenu form, String name, String text) throws Exception {
        GameHost.tap(form, name);
        ChatInput input = (ChatInput) field(form, name);
        for (int i = 0; i < 50 && input.text.length() > 0; i++) {
            MainCanvas.instance.keyPressed(8); // backspace
        }
        GameHost.type(text);
        assertEquals(text, input.text);
    }

    static String lastLogin() throws Exception {
        String last = null;
        for (String line : Files.readAllLines(new File("target/stub.log").toPath())) {
            if (line.startsWith("login ")) {
                last = line;
            }
        }
        return last;
    }

    @Test
    public void theServerPickedInTheListIsTheOneTheLoginUses() throws Exception {
        startAfresh("pickTheSecondServer");
    }

    @Test
    public void aTapBelowTheServerListPicksNoServer() throws Exception {
        startAfresh("tapBelowTheServers");
    }

    @Test
    public void aServerThatRefusesLeavesTheLoginScreenWithItsOkBox() throws Exception {
        withServers(new short[] {19157}, () -> { // the list's first entry, the one picked at the start
            tapRow(0);
            awaitDialog("Không thể kết nối tới máy chủ.");
            assertSame(LoginScreen.getInstance(), MainCanvas.currentScreen);
            closeBox();
        });
    }

    @Test
    public void theServerPickedOnTheLoginScreenGoesWithTheLogin() throws Exception {
        toLoginScreen();
        tapRow(2);
        GameHost.choose("Máy chủ 3");
        assertTrue("server 3 chosen", GameHost.await(() -> LoginScreen.iconIndex == 2, 5000));
        tapRow(0);
        awaitScreen(MainCanvas.mainMenu, "world screen");
        assertTrue(lastLogin(), lastLogin().endsWith(" to server 2"));
    }

    @Test
    public void playLogsInAgainWithTheKeptAccount() throws Exception {
        toLoginScreen();
        String account = NetEventHandler.loginName;
        assertEquals("Chơi Tiếp: " + GameHost.NAME, ((String[]) field(LoginScreen.getInstance(), "menuItems"))[0]);
        tapRow(0);
        awaitScreen(MainCanvas.mainMenu, "world screen");
        assertEquals("login " + account, lastLogin().substring(0, lastLogin().indexOf(" to ")));
        assertEquals(GameHost.NAME, BattleScreen.player.name);
    }

    @Test
    public void theAccountFormLogsInWithTheTypedAccount() throws Exception {
        toLoginScreen();
        String user = NetEventHandler.loginName;
        String pass = NetEventHandler.loginPass;
        OtherPlayer other = new OtherPlayer();
        DataInputStream account = other.await(6);
        String otherUser = account.readUTF();
        String otherPass = account.readUTF();
        other.leave();
        try {
            formLogin(otherUser, otherPass);
            assertTrue("the other's character", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.mainMenu
                    && BattleScreen.player.name.equals(other.name), 15000));
        } finally {
            toLoginScreen();
            formLogin(user, pass);
            awaitScreen(MainCanvas.mainMenu, "world screen");
        }
        assertEquals(GameHost.NAME, BattleScreen.player.name);
    }

    /** A wrong password typed in the account form: the server's alert, and the phone's kept account stays for "Play". */
    @Test
    public void aWrongPasswordInTheAccountFormShowsTheServersAlertAndKeepsTheAccount() throws Exception {
        toLoginScreen();
        String user = RmsStore.readString(RmsStore.accountKey);
        String pass = RmsStore.readString(RmsStore.passwordKey);
        try {
            formLogin(user, pass + "0");
            awaitDialog("Wrong password.");
            assertSame(LoginScreen.getInstance(), MainCanvas.currentScreen);
            closeBox();
            assertEquals("Chơi Tiếp: " + GameHost.NAME, ((String[]) field(LoginScreen.getInstance(), "menuItems"))[0]);
            tapRow(0);
            awaitScreen(MainCanvas.mainMenu, "world screen");
            assertEquals("login " + user, lastLogin().substring(0, lastLogin().indexOf(" to ")));
        } finally {
            if (MainCanvas.currentScreen != MainCanvas.mainMenu) {
                MainCanvas.clearDialog();
                formLogin(user, pass);
                awaitScreen(MainCanvas.mainMenu, "world screen");
            }
        }
    }

    @Test
    public void anAccountTheServerMadeIsWarnedOfBeforeTheAccountFormOpens() throws Exception {
        toLoginScreen();
        String user = NetEventHandler.loginName;
        String pass = NetEventHandler.loginPass;
        byte[] kept = RmsStore.loadData(RmsStore.dataKey);
        GameMenu form = MainCanvas.accountForm;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(true);
            out.writeUTF("ngulongauto" + user); // the server's made-up names begin so
            out.writeUTF(pass);
            RmsStore.save(RmsStore.dataKey, bytes.toByteArray());
            if (form.nameInput.text.length() > 0) { // no account typed: the form emptied and closed
                GameHost.tapSoftKey(form("", ""), form.leftLabel); // "Đóng"
            }
            tapRow(1);
            awaitDialog("Nhân vật " + GameHost.NAME + " chưa được đăng ký.");
            GameHost.tapSoftKey(MainCanvas.activeDialog, MainCanvas.activeDialog.leftLabel); // "Có"
            assertTrue("the account form", GameHost.await(() -> MainCanvas.activeDialog == form, 5000));
        } finally {
            RmsStore.save(RmsStore.dataKey, kept);
            formLogin(user, pass);
            awaitScreen(MainCanvas.mainMenu, "world screen");
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        startAfresh("exitFromTheLoginScreen");
    }

    @Test
    public void theLoadingSceneGivesUpAfterItsWaitAndItsButtonEndsTheLink() throws Exception {
        try (ServerSocket silent = new ServerSocket(19158, 1, InetAddress.getByName("127.0.0.1"))) {
            withServers(new short[] {19158}, () -> {
                tapRow(0);
                silent.setSoTimeout(10000);
                Socket link = silent.accept();
                LoadingScene loading = LoadingScene.getInstance();
                awaitScreen(loading, "loading scene");
                java.lang.reflect.Field deadline = LoadingScene.class.getDeclaredField("timeoutAt");
                deadline.setAccessible(true);
                deadline.setLong(loading, System.currentTimeMillis()); // its 20 s are up
                awaitScreen(LoginScreen.getInstance(), "login screen");
                assertSame(field(loading, "backButton"), MainCanvas.activeDialog.rightLabel);
                closeBox();
                assertFalse(ConnectionManager.getInstance().connected);
                link.setSoTimeout(5000);
                InputStream in = link.getInputStream();
                in.skip(3); // the game's plain -40 frame
                assertEquals("the link ends", -1, in.read());
            });
        }
    }

    @Test
    public void logOutFromTheInGameMenuReturnsToTheTitleScreen() throws Exception {
        GameHost.enterWorld();
        GameHost.menuIcon(10); // "log out"
        awaitScreen(LoginScreen.getInstance(), "login screen");
        assertFalse(ConnectionManager.getInstance().connected);
        assertFalse(MainCanvas.particles.running);
        assertEquals(7, MapManager.mapId);
        assertEquals(0, MainCanvas.mainMenu.units.size());
    }

    @Test
    public void aLostLinkShowsTheOkBoxWhoseOkReturnsToTheLoginScreen() throws Exception {
        try (ServerSocket server = new ServerSocket(19158, 1, InetAddress.getByName("127.0.0.1"))) {
            withServers(new short[] {19158}, () -> {
                tapRow(0);
                server.setSoTimeout(10000);
                Socket link = server.accept();
                Thread.sleep(1000);
                link.close(); // the server ends the link
                awaitDialog("Mất kết nối với máy chủ.");
                closeBox();
                assertSame(LoginScreen.getInstance(), MainCanvas.currentScreen);
                assertFalse(ConnectionManager.getInstance().connected);
            });
        }
    }
}
