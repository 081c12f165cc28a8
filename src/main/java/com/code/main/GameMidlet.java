package com.code.main;

import app.chat.LoginScreen;
import app.game.LevelMenu;
import app.game.LoadingScene;
import app.map.ConnectionManager;
import app.map.GameUtils;
import app.map.RmsStore;
import app.packet.NetEventHandler;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: builds the canvas, wires the network and shows the server list.
 */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public static String linkWeb;
    public static String client_Provider;
    public static String provider;
    public static String agent;
    private MainCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // A resume after pauseApp shows the running canvas again.
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            GameUtils.onResume();
            return;
        }
        linkWeb = property("link-web", "");
        client_Provider = property("client-provider", "");
        provider = property("provider", "");
        agent = property("agent", "");
        canvas = new MainCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.initGameObjects();
        LoadingScene.loadFrames();
        ConnectionManager.setEventHandler(new NetEventHandler());
        LevelMenu.getInstance().show();
        MainCanvas.loading = false;
        new Thread(canvas).start();
    }

    /** A JAD or manifest attribute, or the given default when it is absent. */
    private String property(String key, String fallback) {
        String value = getAppProperty(key);
        return value == null ? fallback : value;
    }

    protected void pauseApp() {
        GameUtils.onPause();
    }

    protected void destroyApp(boolean unconditional) {
        ConnectionManager.getInstance().close();
    }

    /** A bundled resource, or null when it is absent. */
    public static InputStream openFile(String path) {
        return GameMidlet.class.getResourceAsStream(path);
    }

    public static void exitApp() {
        RmsStore.closeStore();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Logs in again after the server's reconnect countdown, with the account of the login form or
     * else the saved one, as the login screen's own automatic login does.
     */
    public void checkLogin() {
        String name = MainCanvas.accountForm.nameInput.text;
        String pass = MainCanvas.accountForm.passInput.text;
        if (name.equals("") || pass.equals("")) {
            name = RmsStore.readString(RmsStore.accountKey);
            pass = RmsStore.readString(RmsStore.passwordKey);
        }
        if (name == null || pass == null || name.equals("") || pass.equals("")) {
            LoginScreen.getInstance().show();
            return;
        }
        MainCanvas.accountForm.login(name, pass, LevelMenu.hosts[LevelMenu.selectedIndex],
                String.valueOf(LevelMenu.ports[LevelMenu.selectedIndex]));
    }
}
