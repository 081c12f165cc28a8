/*
 * Runs the game's main canvas. The constructor starts storage, images, fonts and the shared UI
 * objects, and fixes layout metrics from the screen size and touch support. Key and pointer
 * callbacks turn device input into static flag arrays, which screens poll through consumeKey,
 * isPointerIn and related helpers. updateGame advances the notice bars, the list-menu animation,
 * the active dialog, the popup, the particle menu and the current screen, then clears the one-tick
 * flags; paint stacks the same objects as layers. The show* helpers reconfigure one shared
 * SpeechBubble and make it activeDialog, and the items they create with this canvas as listener
 * carry command ids that handleCommand acts on.
 */
package com.code.main;

import app.chat.ChatScreen;
import app.chat.ChunkManager;
import app.chat.LoginScreen;
import app.ui.Fonts;
import app.game.BaseScreen;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.GameMenu;
import app.game.ImageCache;
import app.game.ListMenu;
import app.game.LoadingScene;
import app.game.MenuScreen;
import app.game.SpeechBubble;
import app.game.WidgetBase;
import app.map.ConnectTask;
import app.map.ConnectionManager;
import app.map.Flags;
import app.map.GameCanvas;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.Painter;
import app.map.QueueWriter;
import app.map.RmsStore;
import app.map.SoundManager;

import game.net.handler.Blank;
import game.net.handler.Bootstrap;
import game.net.handler.ButtonImages;
import game.net.handler.CacheEntry;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.MessageBox;
import game.net.handler.PacketHandler;
import game.net.handler.PaperPanel;
import game.net.handler.PanelLayout;
import game.net.handler.PartyPanel;
import game.net.handler.PlayerUnit;
import game.net.handler.WrappedText;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends GameCanvas implements CommandListener {

    /**
     * Set in the constructor. The dialog helpers pass it as the listener of the MenuItems they
     * build, whose ids 0, 1 and 2 are the cases handleCommand handles.
     */
    public static MainCanvas instance;
    public static boolean started = false;
    public static int fps = 25;
    /**
     * Fourteen key slots are shared by keyDown, keyReleased and keyHeld. Digits 0 to 9 use slots 0
     * to 9, and the up, left, fire, right and down game actions reuse slots 2, 4, 5, 6 and 8; '*'
     * uses 10, '#' uses 11, codes -6/-21 use 12 and -7/-22 use 13. keyDown marks a press until
     * consumeKey or the end of the tick; keyHeld stays true until release.
     */
    public static boolean[] keyDown = new boolean[14];
    public static boolean[] keyReleased = new boolean[14];
    public static boolean[] keyHeld = new boolean[14];
    /**
     * Two pointer slots exist, but the handlers here write slot 0 only. pointerStartX/Y keep where
     * the press began, for isPointerNearStart. pointerPressed and pointerDown are true while the
     * pointer is held, and handleRelease raises pointerClicked and pointerDragged to mark the
     * release.
     */
    public static int[] pointerX = new int[2];
    public static int[] pointerY = new int[2];
    public static int[] pointerStartX = new int[2];
    public static int[] pointerStartY = new int[2];
    public static boolean[] pointerPressed = new boolean[2];
    public static boolean[] pointerClicked = new boolean[2];
    public static boolean[] pointerDragged = new boolean[2];
    public static boolean[] pointerDown = new boolean[2];
    public static int frameCounter;
    public static int lineHeight = 20;
    public static int textGap;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenCenterX;
    public static int scrollOffset;
    public static BaseScreen currentScreen;
    public static BattleScreen mainMenu;
    public static Random random = new Random(GameUtils.now());
    public static ListMenu listMenu;
    public static MenuScreen particles;
    public static GameMenu accountForm;
    public static WidgetBase activeDialog;
    public static PartyPanel popup;
    public static app.command.MenuScreen inbox;
    public static Blank background;
    /**
     * The one SpeechBubble every show* helper reuses, so opening any dialog overwrites the state
     * of the previous one instead of stacking on top of it.
     */
    private static SpeechBubble dialogBox = new SpeechBubble();
    public static MessageBox settingsScreen;
    /**
     * While true, keyPressed and keyReleased return at once and paint draws the logo over the
     * other layers; the constructor raises it.
     */
    public static boolean loading = false;
    public static boolean paused;
    public static boolean hasSound;
    public static Image logoImage;
    private static Object lock = new Object();
    public static boolean hasPointer;
    public static boolean smallScreen;
    private int rmsStatus;
    public static int dialogOffsetY;
    public static PaperPanel infoPanel;
    public static ChatScreen chatScreen;
    public static PacketHandler packetHandler;
    public static PanelLayout ticker;
    private static String pendingMessage;
    private static String[] tagNames;
    private Painter gfx;
    public static boolean running2;
    public static boolean compactLayout;

    static {
        Image[] images = new Image[3];
        MainCanvas.dialogOffsetY = 20;
        MainCanvas.pendingMessage = "";
        new ButtonImages();
        MainCanvas.tagNames = new String[] { "t_hang", "t_thanh" };
        new SpeechBubble();
    }

    /**
     * The steps depend on their order. instance is set before any dialog item can name it.
     * Full-screen mode is switched on before updateScreenSize, so the cached size is the
     * full-screen one. screenWidth, screenHeight and hasPointer are fixed before the soft-button,
     * line-height and panel settings that read them. loading is raised early, so input is ignored
     * and paint shows the logo during start-up.
     */
    public MainCanvas() {
    	this.gfx = new Painter();
    	MainCanvas canvas = this;
        Bootstrap.init();
        MainCanvas.loading = true;
        MainCanvas.instance = canvas;
        MainCanvas.popup = new PartyPanel();
        canvas.rmsStatus = RmsStore.loadInt("loadClearRMS");
        // A stored flag of -1 triggers a one-off wipe of every record. The flag is then saved as
        // 1, so later launches keep their data.
        if (canvas.rmsStatus == -1) {
            RmsStore.clearAll();
            RmsStore.saveInt("loadClearRMS", 1);
        }
        canvas.setFullScreenMode(true);
        System.gc();
        canvas.updateScreenSize();
        // The icon loader runs on its own thread from here on, alongside the rest of start-up.
        new Thread(ChunkManager.iconLoader).start();
        MainCanvas.getLogo();
        if (MainCanvas.screenWidth * MainCanvas.screenHeight >= 70400) {
            canvas.hasPointerEvents();
        }
        // A width of exactly 200 sets smallScreen but not compactLayout, which needs a width under
        // 200.
        if (MainCanvas.screenWidth <= 200) {
            MainCanvas.smallScreen = true;
        }
        // Soft command button positions: centred buttons for touch, screen corners otherwise
        if (MainCanvas.hasPointer = canvas.hasPointerEvents()) {
            // Example at 240 px wide: left 37, centre 83, bottom 125, all 40 px above the bottom
            // edge. The left x puts a 78 px wide button 5 px left of centre, mirroring the bottom
            // one that starts 5 px right of it.
            BaseScreen.leftX = MainCanvas.screenWidth / 2 - 78 - 5;
            BaseScreen.leftY = MainCanvas.screenHeight - 40;
            BaseScreen.bottomX = MainCanvas.screenWidth / 2 + 5;
            BaseScreen.bottomY = MainCanvas.screenHeight - 40;
            BaseScreen.centerX = MainCanvas.screenWidth / 2 - 37;
            BaseScreen.centerY = MainCanvas.screenHeight - 40;
        }
        if (!MainCanvas.hasPointer) {
            // Without touch, the three labels sit 13 px above the bottom edge: 5 px in from the
            // left, at the centre, and 5 px in from the right.
            BaseScreen.leftX = 5;
            BaseScreen.leftY = MainCanvas.screenHeight - 13;
            BaseScreen.centerX = MainCanvas.screenWidth / 2;
            BaseScreen.centerY = MainCanvas.screenHeight - 13;
            BaseScreen.bottomX = MainCanvas.screenWidth - 5;
            BaseScreen.bottomY = MainCanvas.screenHeight - 13;
        }
        RmsStore.loadData(MainCanvas.tagNames[0]);
        MainCanvas.infoPanel = new PaperPanel();
        // Screens 160 px tall or less get a drawCount of 15.
        if (MainCanvas.screenHeight <= 160) {
            PaperPanel.drawCount = 15;
        }
        ChunkManager.loadChunks();
        MainCanvas.ticker = new PanelLayout();
        BattleScreen.loadInterfaceImages();
        MenuScreen.loadIcons();
        new LoadingScene();
        MainCanvas.packetHandler = new PacketHandler();
        MainCanvas.chatScreen = new ChatScreen();
        if (canvas.hasPointerEvents()) {
            MainCanvas.listMenu = new ListMenu();
        }
        else {
            MainCanvas.listMenu = new ListMenu();
        }
        MainCanvas.particles = new MenuScreen();
        PlayerUnit.loadSettings();
        if (MainCanvas.screenWidth < 200) {
            MainCanvas.compactLayout = true;
        }
        // Line height is 26 for touch, 24 for non-touch screens at least 240 px wide, and
        // otherwise the default 20; it is then capped at 24 below 240 px height. A 320 by 240
        // touch screen therefore ends at 24. textGap is a fifth of the line height: 5 for 26, 4
        // for 24 or 20.
        if (MainCanvas.hasPointer) {
            MainCanvas.lineHeight = 26;
        }
        else if (MainCanvas.screenWidth >= 240) {
            MainCanvas.lineHeight = 24;
        }
        if (MainCanvas.screenHeight < 240 && MainCanvas.lineHeight > 24) {
            MainCanvas.lineHeight = 24;
        }
        MainCanvas.textGap = (byte)(MainCanvas.lineHeight / 5);
        MainCanvas.inbox = new app.command.MenuScreen();
        BattleScreen.fetchServerList();
        canvas.setFullScreenMode(true);
    }
    
    /**
     * Reports touch support unconditionally. The constructor's hasPointer, and with it the touch
     * layouts for soft buttons, dialogs and the title bar, follows from this value.
     */
    public boolean hasPointerEvents() {
        return true;
    }

    /**
     * Prefixes the scale folder: with Painter.scale 2, "/logo.png" becomes "/x2/logo.png". Both
     * image loaders build their fallback resource path through it.
     */
    public static String getResourcePath(final String s) {
        final boolean debug_ = Flags.showDebug;
        final String s2 = "/x" + Painter.scale + s;

        return s2;
    }

    /**
     * Looks first for a stored copy in RmsStore, keyed by GameUtils.identity of the scaled path,
     * and decodes those bytes. Only when none is stored is the image read from the bundled
     * resource. A missing resource ends in the IOException branch and the method returns null, so
     * callers must allow for a null image.
     */
    public static Image loadImage(final String s) {
        final String resourcePath = getResourcePath(s);
        Image createImage = null;

        final byte[] loadState;
        if ((loadState = RmsStore.loadData(GameUtils.identity(resourcePath))) != null) {
			createImage = Image.createImage(loadState, 0, loadState.length);
        }
        else {
            try {
                createImage = Image.createImage(resourcePath);
            }
            catch (IOException ex) {
            	new StringBuilder("err load image: ").append(resourcePath);
            }
        }
        return createImage;
    }

    /**
     * Same lookup as loadImage, except the stored copy is keyed by GameUtils.identity of s2 rather
     * than of the path, so a caller chooses the record name. The fallback still reads the scaled
     * resource path built from s, and a failed read returns null.
     */
    public static Image loadImageWithKey(final String s, final String s2) {
        final String resourcePath = getResourcePath(s);
        Image createImage = null;
        final byte[] loadState;
        if ((loadState = RmsStore.loadData(GameUtils.identity(s2))) != null) {
            createImage = Image.createImage(loadState, 0, loadState.length);
        }
        else {
            try {
                createImage = Image.createImage(resourcePath);
            }
            catch (IOException ex) {
            	new StringBuilder("err load image: ").append(resourcePath);
            }
        }
        return createImage;
    }

    /**
     * Loads the logo on the first call and caches it. A failed load leaves logoImage null, so the
     * next call tries again. paint draws logoImage directly while loading, which is why the
     * constructor calls this early.
     */
    public static Image getLogo() {
        if (MainCanvas.logoImage == null) {
            MainCanvas.logoImage = loadImage("/logo.png");
        }
        return MainCanvas.logoImage;
    }

    public static void placeholder() {
    }

    /** GameMenu.login connects here with the server chosen in LevelMenu. */
    public static void connectToServer(final String s, final String s2) {
        final StringBuilder sb = new StringBuilder("ket noi sv ");
        sb.append(s).append(" ").append(s2);

        QueueWriter sender;
        ObjectList queue;
        final ConnectionManager instance = ConnectionManager.getInstance();
        final String host = s;
        // An attempt starts only when the manager is neither connected nor connecting, so repeated
        // calls during a connect are ignored. Before the worker starts, encryption is switched
        // off, the old connection is dropped and the outgoing queue is emptied. A non-numeric port
        // makes Integer.parseInt throw NumberFormatException after the queue is cleared and before
        // any thread starts. ConnectTask runs on its own thread, so this call returns at once.
        if ((!instance.connected) && (!instance.connecting)) {
            instance.encrypted = false;
            instance.connection = null;
            queue = (sender = instance.sender).queue;
            queue.items.removeAllElements();
            final int port = Integer.parseInt(s2);
            instance.workerThread = new Thread(new ConnectTask(instance, host, port));
            instance.workerThread.start();
            final StringBuilder sb2 = new StringBuilder("Connect to Ip ");
            sb2.append(host).append("- ").append(port);
        }
    }

    /**
     * Creates the main menu, account form, settings and background screens. mainMenu stays null
     * until this runs. keyPressed records digit keys only while currentScreen is that object, and
     * prepareScreen uses it as the chat screen's parent.
     */
    public final void initGameObjects() {
        MainCanvas.mainMenu = new BattleScreen();
        MainCanvas.accountForm = new GameMenu();
        MainCanvas.settingsScreen = new MessageBox();
        MainCanvas.background = new Blank();
        BaseScreen.loadImages();
        new MenuItem("", this, 1);
    }

    /**
     * Switches to the chat screen through prepareScreen, then appends s2 as a chat line under the
     * name s.
     */
    public static void showMessage(final String s, final String s2, final boolean b) {
        prepareScreen();
        MainCanvas.chatScreen.addChat(s, "", s2, (byte)0, true);
    }

    /**
     * Makes the chat screen current with no open conversation, after trimming old messages. Its
     * parent link is set to mainMenu only when empty, so an existing back target is kept; if
     * mainMenu does not exist yet, the link stays null.
     */
    public static void prepareScreen() {
        ChatScreen.trimMessages();
        MainCanvas.chatScreen.onEnter();
        MainCanvas.chatScreen.active = true;
        ChatScreen.currentChat = null;
        MainCanvas.currentScreen = MainCanvas.chatScreen;
        if (((BaseScreen)MainCanvas.chatScreen).parent == null) {
            ((BaseScreen)MainCanvas.chatScreen).parent = MainCanvas.mainMenu;
        }
    }

    /**
     * Caches the canvas size and its halves: screenCenterX is half the width and scrollOffset half
     * the height, e.g. 120 and 160 on a 240 by 320 screen. Every layout in this class reads these
     * cached values, so they are only as current as the last call.
     */
    public final void updateScreenSize() {
        MainCanvas.screenWidth = getWidth();
        MainCanvas.screenHeight = getHeight();
        MainCanvas.screenCenterX = MainCanvas.screenWidth / 2;
        MainCanvas.scrollOffset = MainCanvas.screenHeight / 2;
        final StringBuilder sb = new StringBuilder("w = ");
        sb.append(MainCanvas.screenWidth).append(" h = ").append(MainCanvas.screenHeight);
    }

    /**
     * Input goes to the current screen first. Only keys it does not handle, and only while a
     * screen is set, are recorded in the slot arrays. The active dialog then gets the raw code
     * whether or not the screen took it. Key code 10 (line feed) is first folded into -5, so both
     * land in slot 5.
     */
    public final void keyPressed(int keyCode) {
        if (MainCanvas.loading) {
            return;
        }
        if (keyCode == 10) {
            keyCode = -5;
        }
        if (MainCanvas.currentScreen != null && !MainCanvas.currentScreen.handleKey(keyCode)) {
            switch (keyCode) {
                case 42: {
                    MainCanvas.keyHeld[10] = true;
                    MainCanvas.keyDown[10] = true;
                    break;
                }
                case 35: {
                    MainCanvas.keyHeld[11] = true;
                    MainCanvas.keyDown[11] = true;
                    break;
                }
                case -21:
                case -6: {
                    MainCanvas.keyHeld[12] = true;
                    MainCanvas.keyDown[12] = true;
                    break;
                }
                case -22:
                case -7: {
                    MainCanvas.keyHeld[13] = true;
                    MainCanvas.keyDown[13] = true;
                    break;
                }
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57: {
                    // Digit slots are filled only on the main menu with no dialog open, so digits
                    // pressed elsewhere never reach keyDown; the release path clears them
                    // regardless.
                    if (MainCanvas.activeDialog == null && MainCanvas.currentScreen == MainCanvas.mainMenu) {
                        MainCanvas.keyHeld[keyCode - 48] = true;
                        MainCanvas.keyDown[keyCode - 48] = true;
                        break;
                    }
                    break;
                }
                case -5: {
                    MainCanvas.keyHeld[5] = true;
                    MainCanvas.keyDown[5] = true;
                    break;
                }
                default: {
                    // Codes 65 to 122, the ASCII letters plus a few symbols, skip the game-action
                    // lookup, so typed letters do not steer. Other codes go through MIDP
                    // getGameAction, and UP, LEFT, FIRE, RIGHT and DOWN reuse the slots of keypad
                    // digits 2, 4, 5, 6 and 8.
                    if (keyCode < 65 || keyCode > 122) {
                        switch (getGameAction(keyCode)) {
                            case 1: {
                                MainCanvas.keyHeld[2] = true;
                                MainCanvas.keyDown[2] = true;
                                break;
                            }
                            case 6: {
                                MainCanvas.keyHeld[8] = true;
                                MainCanvas.keyDown[8] = true;
                                break;
                            }
                            case 8: {
                                MainCanvas.keyHeld[5] = true;
                                MainCanvas.keyDown[5] = true;
                                break;
                            }
                            case 2: {
                                MainCanvas.keyHeld[4] = true;
                                MainCanvas.keyDown[4] = true;
                                break;
                            }
                            case 5: {
                                MainCanvas.keyHeld[6] = true;
                                MainCanvas.keyDown[6] = true;
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
            }
        }
        if (MainCanvas.activeDialog != null) {
            MainCanvas.activeDialog.handleKey(keyCode);
        }
    }

    /**
     * Unlike keyPressed, releases do not pass through the current screen, are not limited by
     * screen or dialog, and letters also go through getGameAction. Each release clears keyHeld and
     * raises keyReleased in the slot keyPressed would use. clearFrameInput does not reset
     * keyReleased.
     */
    public final void keyReleased(final int n) {
        if (MainCanvas.loading) {
            return;
        }
        switch (n) {
            case 42: {
                MainCanvas.keyHeld[10] = false;
                MainCanvas.keyReleased[10] = true;
                return;
            }
            case 35: {
                MainCanvas.keyHeld[11] = false;
                MainCanvas.keyReleased[11] = true;
                return;
            }
            case 10:
            case -5: {
                MainCanvas.keyHeld[5] = false;
                MainCanvas.keyReleased[5] = true;
                return;
            }
            case -21:
            case -6: {
                MainCanvas.keyHeld[12] = false;
                MainCanvas.keyReleased[12] = true;
                return;
            }
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57: {
                MainCanvas.keyHeld[n - 48] = false;
                MainCanvas.keyReleased[n - 48] = true;
                return;
            }
            case -22:
            case -7: {
                MainCanvas.keyHeld[13] = false;
                MainCanvas.keyReleased[13] = true;
                return;
            }
            default: {
                switch (getGameAction(n)) {
                    case 8: {
                        MainCanvas.keyHeld[5] = false;
                        MainCanvas.keyReleased[5] = true;
                        break;
                    }
                    case 1: {
                        MainCanvas.keyHeld[2] = false;
                        MainCanvas.keyReleased[2] = true;
                        return;
                    }
                    case 6: {
                        MainCanvas.keyHeld[8] = false;
                        MainCanvas.keyReleased[8] = true;
                        return;
                    }
                    case 2: {
                        MainCanvas.keyHeld[4] = false;
                        MainCanvas.keyReleased[4] = true;
                        return;
                    }
                    case 5: {
                        MainCanvas.keyHeld[6] = false;
                        MainCanvas.keyReleased[6] = true;
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Dragging only moves the slot 0 position. The start point from handlePress is kept, so
     * isPointerNearStart can tell a tap from a drag.
     */
    public final void handleDrag(final int n, final int n2, final int n3) {
    	MainCanvas.pointerX[0] = n;
    	MainCanvas.pointerY[0] = n2;
    }

    /**
     * A press marks slot 0 as held and remembers its start point. pointerClicked is raised at
     * press time only when the current screen reports isClosable, so click tests on such screens
     * can match before release.
     */
    public final void handlePress(final int n, final int n2, final int n3) {
    	MainCanvas.pointerDown[0] = true;
    	MainCanvas.pointerPressed[0] = true;
        if (MainCanvas.currentScreen != null && MainCanvas.currentScreen.isClosable()) {
        	MainCanvas.pointerClicked[0] = true;
        }
    	MainCanvas.pointerX[0] = n;
    	MainCanvas.pointerY[0] = n2;
    	MainCanvas.pointerStartX[0] = n;
    	MainCanvas.pointerStartY[0] = n2;
    }

    /**
     * Release clears the held flags and raises both pointerClicked and pointerDragged. These last
     * until clearFrameInput at the end of the next updateGame, so hit tests match a just-released
     * point as well as a held one.
     */
    public final void handleRelease(final int n, final int n2, final int n3) {
    	MainCanvas.pointerPressed[0] = false;
    	MainCanvas.pointerDown[0] = false;
    	MainCanvas.pointerDragged[0] = true;
    	MainCanvas.pointerClicked[0] = true;
    	MainCanvas.pointerX[0] = n;
    	MainCanvas.pointerY[0] = n2;
    }

    /**
     * Clears held state only; one-tick keyDown flags survive until clearFrameInput or consumeKey.
     */
    public static void clearKeysHeld() {
        for (int i = 0; i < 14; ++i) {
            MainCanvas.keyHeld[i] = false;
        }
    }

    /**
     * Drops every pointer's pressed and dragged flags along with keyHeld[n], so a consumed action
     * stops both the key and the area hit tests. n must be 0 to 13.
     */
    public static void clearKey(final int n) {
        for (int i = 0; i < MainCanvas.pointerPressed.length; ++i) {
        	MainCanvas.pointerPressed[i] = false;
        	MainCanvas.pointerDragged[i] = false;
        }
        MainCanvas.keyHeld[n] = false;
    }

    /**
     * Runs at the end of each updateGame that completes, so keyDown, pointerClicked and
     * pointerDragged last one tick. keyHeld, pointerPressed and pointerDown persist until release.
     */
    public static void clearFrameInput() {
        for (int i = 0; i < MainCanvas.pointerClicked.length; ++i) {
        	MainCanvas.pointerClicked[i] = false;
        	MainCanvas.pointerDragged[i] = false;
        }
        for (int j = 0; j < 14; ++j) {
        	MainCanvas.keyDown[j] = false;
        }
    }

    /**
     * Undoes any translation by moving by minus the current origin, then restores a full-screen
     * clip. paint calls it between layers, so one layer's offset or clip never shifts the next.
     */
    public static void resetGraphics(final Painter painter) {
        painter.translate(-painter.getOriginX(), -painter.getOriginY());
        painter.setClipRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Layers are drawn back to front: current screen, popup, active dialog, list menu, particle
     * menu, loading logo, notice bars, tip. gfx keeps one Painter and only swaps in the Graphics
     * of each call.
     */
    public void paint(final Graphics graphics) {
    	this.gfx.graphics = graphics;
        if (MainCanvas.currentScreen != null) {
        	MainCanvas.currentScreen.render(this.gfx);
        }
        if (MainCanvas.popup.active) {
        	MainCanvas.popup.draw(this.gfx);
        }
        if (MainCanvas.activeDialog != null) {
        	MainCanvas.activeDialog.render(this.gfx);
        }
        // List items run left to right: item i sits at offsetX + i * itemHeight, and the whole row
        // is shifted left by scrollTarget. Each y comes from itemPositions, which updateGame
        // animates. The selected item uses the other button image, and its text is nudged 1 px
        // right and down.
        if (MainCanvas.listMenu.initialized) {
            final ListMenu menu = MainCanvas.listMenu;
            final Painter painter = this.gfx;
            final ListMenu listMenu = menu;
            final Painter painter2 = painter;
            final ListMenu listMenu2 = menu;
            painter2.translate(-painter2.getOriginX(), -painter2.getOriginY());
            painter2.translate(-listMenu.scrollTarget, 0);
            for (int i = 0; i < listMenu2.items.size(); ++i) {
                if (i == listMenu2.selectedIndex) {
                    painter2.drawImage(ListMenu.closeButtonImage, listMenu2.offsetX + i * listMenu2.itemHeight + 1, ListMenu.itemPositions[i] + 1, 0);
                }
                else {
                    painter2.drawImage(ListMenu.selectButtonImage, listMenu2.offsetX + i * listMenu2.itemHeight + 1, ListMenu.itemPositions[i] + 1, 0);
                }
                final MenuItem menuItem = (MenuItem) listMenu2.items.get(i);
                String[] array;
                if ((array = ((MenuItem) listMenu2.items.get(i)).lines) == null) {
                    array = new String[] { ((MenuItem) listMenu2.items.get(i)).label };
                }
                int n2 = ListMenu.itemPositions[i] + (listMenu2.itemSize - array.length * 14) / 2 + 1 + ((array.length == 3) ? (array.length << 2) : 10);
                int n3;
                if (array.length == 1) {
                    n3 = 5;
                }
                else {
                    n3 = 4;
                }
                int n4 = 0;
                int n5 = 0;
                final boolean paused2 = GameUtils.paused;
                if (GameUtils.soundEnabled) {
                    n5 = -1;
                }
                int n6;
                // Remaining cool-down in whole seconds, truncated. 2500 ms left shows 2; under
                // 1000 ms gives 0, so the plain menu font returns before the deadline actually
                // passes.
                if (menuItem.deadline - GameUtils.now() > 0L) {
                    n6 = (int)((menuItem.deadline - GameUtils.now()) / 1000L);
                }
                else {
                    n6 = 0;
                }
                for (int j = 0; j < array.length; ++j) {
                    if (i == listMenu2.selectedIndex) {
                        n4 = 1;
                    }
                    if (n6 > 0) {
                        // The last line of an item that is still cooling down shows the remaining seconds
                        if (j == array.length - 1) {
                            Fonts.timerFont.drawString(painter2, String.valueOf(array[j]) + " " + n6, listMenu2.offsetX + i * listMenu2.itemHeight + listMenu2.itemHeight / 2 + n4, n2 + j * 14 - n3 - (array.length << 1) + n5 + n4, 2);
                        }
                        else {
                            Fonts.timerFont.drawString(painter2, array[j], listMenu2.offsetX + i * listMenu2.itemHeight + listMenu2.itemHeight / 2 + n4, n2 + j * 14 - n3 - (array.length << 1) + n5 + n4, 2);
                        }
                    }
                    else {
                        FontRenderer.menuFont.drawText(painter2, array[j], listMenu2.offsetX + i * listMenu2.itemHeight + listMenu2.itemHeight / 2 + n4, n2 + j * 14 - n3 - (array.length << 1) + n5 + n4, 2, false);
                    }
                }
            }
            painter2.translate(-painter2.getOriginX(), -painter2.getOriginY());
            // The caption box sits above the bottom edge, its top at screenHeight - textHeight -
            // 58, with a frame textPadding wide centred on screen. textPadding grows toward
            // textWidth in updateGame, so the frame widens first and the wrapped lines appear only
            // once titleDrawn is set. When mode is not -1, an icon from ImageCache sits 10 px
            // right of the frame.
            if (!listMenu2.title.equals("")) {
                final Painter painter3 = painter2;
                final ListMenu listMenu3 = listMenu2;
                resetGraphics(painter3);
                painter3.setClipRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                final int n7 = MainCanvas.screenHeight - listMenu3.textHeight - 58;
                final CacheEntry entry;
                if (listMenu3.mode != -1 && (entry = ImageCache.getEntry((short)listMenu3.mode)) != null && entry.image != null) {
                    painter3.drawImage(entry.image, MainCanvas.screenCenterX + listMenu3.textPadding / 2 + 10, n7, Painter.FLAG_32 | Painter.FLAG_8);
                }
                final PaperPanel infoPanel = MainCanvas.infoPanel;
                final int n8 = MainCanvas.screenCenterX - listMenu3.textPadding / 2;
                final int n9 = listMenu3.textPadding;
                final int n10 = listMenu3.textHeight;
                final int targetWidth = listMenu3.textWidth;
                PaperPanel.drawFrame(painter3, n8, n7 - 5, n9, n10);
                if (listMenu3.wrappedLines != null) {
                    final int lineHeight = FontRenderer.dialogFont.getHeight();
                    final int length = listMenu3.wrappedLines.length;
                    // Lines are centred in the box: with textHeight 60 and three 15 px lines, the
                    // first starts at top + 30 - 22 - 5 = top + 3.
                    int n11 = n7 + listMenu3.textHeight / 2 - length * lineHeight / 2 - 5;
                    if (listMenu3.titleDrawn) {
                        for (int l = 0; l < length; ++l) {
                            FontRenderer.dialogFont.drawText(painter3, listMenu3.wrappedLines[l], MainCanvas.screenCenterX, n11, 2, false);
                            n11 += lineHeight;
                        }
                    }
                }
                resetGraphics(painter3);
            }
        }
        if (MainCanvas.particles.running) {
        	MainCanvas.particles.renderMenu(this.gfx);
        }
        // While loading, the logo is drawn at the screen centre, above every layer drawn before
        // it.
        if (MainCanvas.loading) {
            resetGraphics(this.gfx);
            this.gfx.drawImage(MainCanvas.logoImage, this.getWidth() >> 1, this.getHeight() >> 1, 3);
        }
        // Notice bars show only while BattleScreen reports the city view. The bottom and top bars
        // tile 140 px arrow images, width / 140 + 1 of them (two at 240 px). Their text x falls as
        // the scroll counters grow in updateGame, so the text slides leftward.
        if (MainCanvas.ticker != null && MainCanvas.currentScreen != null && BattleScreen.isInCityView()) {
            final PanelLayout ticker = MainCanvas.ticker;
            final Painter painter4 = this.gfx;
            final PanelLayout panelLayout = ticker;
            final Painter painter5 = painter4;
            final PanelLayout panelLayout2 = panelLayout;
            resetGraphics(painter5);
            if (panelLayout2.footer != null) {
                final int n12 = MainCanvas.screenHeight - 20;
                for (int n13 = 0; n13 < MainCanvas.screenWidth / 140 + 1; ++n13) {
                    painter5.drawImage(BattleScreen.arrowImage, n13 * 140, n12 + 1, 0);
                }
                Fonts.footerFont.drawString(painter5, panelLayout2.footer, MainCanvas.screenCenterX + panelLayout2.panelWidth / 2 - panelLayout2.scrollY + panelLayout2.centerY, n12 + 4, 0);
            }
            if (panelLayout2.subtitle != null) {
                // On touch screens the top bar starts 117 px in; without touch it tiles from x 0.
                int n15 = 117;
                if (!MainCanvas.hasPointer) {
                    n15 = 0;
                }
                for (int n16 = 0; n16 < (MainCanvas.screenWidth - n15) / 140 + 1; ++n16) {
                    painter5.drawImage(BattleScreen.arrowImage, n15 + n16 * 140, 0, 0);
                }
                
                painter5.setClipRect(117, 0, MainCanvas.screenWidth - n15, 20);
                painter5.setClipScaled(117, 0, MainCanvas.screenWidth - n15, 20);
                Fonts.subtitleFont.drawString(painter5, panelLayout2.subtitle, MainCanvas.screenCenterX + panelLayout2.panelWidth / 2 - panelLayout2.rowHeight + panelLayout2.centerY, 4, 0);
                final int headerHeight = panelLayout2.headerHeight;
                resetGraphics(painter5);
            }
            // Short notices from addNotice appear here. Without touch they sit in a 140 px box at
            // the top right, centred at width - 70. With touch they sit in a 170 by 20 strip
            // centred on screen, 40 px lower. top counts down from 10, sliding the title up into
            // place.
            if (panelLayout2.title != null) {
                if (!MainCanvas.hasPointer) {
                    resetGraphics(painter5);
                    painter5.drawImage(BattleScreen.arrowImage, MainCanvas.screenWidth - 140, 0 + panelLayout2.top, 0);
                    Fonts.titleFont.drawString(painter5, panelLayout2.title, MainCanvas.screenWidth - 70, 4 + panelLayout2.top, 2);
                }
                else {
                    final int n18 = MainCanvas.screenWidth / 2;
                    resetGraphics(painter5);
                    painter5.setClipRect(n18 - 85, 0 + panelLayout2.top + 40, 170, 20);
                    painter5.setClipScaled(n18 - 85, 0 + panelLayout2.top + 40, 170, 20);
                    painter5.drawImage(BattleScreen.arrowImage, n18 - 85, 0 + panelLayout2.top + 40, 0);
                    painter5.drawImage(BattleScreen.arrowImage, n18 - 85 + 140, 0 + panelLayout2.top + 40, 0);
                    Fonts.titleFont.drawString(painter5, panelLayout2.title, n18, 4 + panelLayout2.top + 40, 2);
                }
            }
            resetGraphics(painter5);
        }
        BattleScreen.drawTip(this.gfx);
        resetGraphics(this.gfx);
    }

    /**
     * Unlike clearDialog, this also resets the list menu, hides the popup and closes the main-menu
     * strip.
     */
    public static void closeDialog() {
        MainCanvas.activeDialog = null;
        ListMenu listMenu = MainCanvas.listMenu;
        // Clearing reversed and initialized stops the list menu at once, so neither the slide-out
        // animation nor the deferred activation it would run takes place.
        listMenu.reversed = false;
        listMenu.initialized = false;
        listMenu.title = "";
        MainCanvas.popup.active = false;
        MainCanvas.particles.closeMenu();
    }

    /**
     * Returns n for positive input and -n otherwise, so 0 gives 0 and Integer.MIN_VALUE overflows
     * back to itself.
     */
    public static int abs(final int n) {
        if (n > 0) {
            return n;
        }
        return -n;
    }

    public static void clearDialog() {
    	MainCanvas.activeDialog = null;
    }

    /**
     * Type 0 with non-empty text: text up to 140 px wide in noticeFont replaces the current title
     * at once, restarting its timer and slide-in, while wider text joins headerQueue to scroll
     * across the top bar. Type 1 queues the text, even null or empty, for the bottom bar. Other
     * types are dropped.
     */
    public static void addNotice(final String footer, final byte b) {
        if (b == 0) {
            if (footer != null && footer.length() > 0) {
                if (Fonts.noticeFont.stringWidth(footer) <= 140) {
                    final PanelLayout ticker = MainCanvas.ticker;
                    ticker.title = footer;
                    ticker.titleTimer = 0;
                    ticker.top = 10;
                }
                else {
                    final String s2;
                    if ((s2 = footer) != null && s2.length() > 0) {
                    	BattleScreen.headerQueue.add(s2);
                    }
                }
            }
        }
        if (b == 1) {
        	BattleScreen.gameQueue.add(footer);
        }
    }

    /**
     * Puts the shared bubble into SpeechBubble.showChoice with a close item of command 0, so
     * pressing that item only clears activeDialog in handleCommand. n is passed straight to
     * showChoice.
     */
    public static void showDialog(final String s, final MenuItem menuItem, final int n) {
        MainCanvas.dialogBox.showChoice("", s, menuItem, new MenuItem(ButtonImages.closeText, MainCanvas.instance, 0), true, n);
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    /**
     * With b false this matches showDialog. With b true the bubble is filled in by hand: only the
     * right slot holds a close item, n becomes iconId2, and the text is shown through a
     * WrappedText typewriter instead of static lines.
     */
    public static void showDialogEx(final String s, final MenuItem menuItem, final int n, final boolean b) {
        if (!b) {
            MainCanvas.dialogBox.showChoice("", s, menuItem, new MenuItem(ButtonImages.closeText, MainCanvas.instance, 0), true, n);
        }
        else {
            SpeechBubble speechBubble;
            WrappedText typewriter;
            final SpeechBubble speechBubble2 = speechBubble = MainCanvas.dialogBox;
            final MenuItem menuItem2 = new MenuItem(ButtonImages.closeText, MainCanvas.instance, 0);
            final int n2 = n;
            final MenuItem visible = menuItem2;
            final String caption = s;
            speechBubble.active3 = false;
            speechBubble.choiceMode = false;
            speechBubble2.leftLabel = null;
            speechBubble2.bottomLabel = null;
            speechBubble2.rightLabel = visible;
            speechBubble.fullyOpen = false;
            speechBubble.iconId2 = n2;
            // This width rule is shared with showYesNo and showChoice: text width + 20, cut to
            // screenWidth - 30 when it exceeds screenWidth - 20, then raised to screenCenterX + 20
            // if narrower than half the screen. At 240 px wide, 300 px of text gives 210, 50 px
            // gives 140, and 195 px stays at 215.
            speechBubble.boxWidth = FontRenderer.dialogFont.stringWidth(caption) + 20;
            if (speechBubble2.boxWidth > MainCanvas.screenWidth - 20) {
                speechBubble2.boxWidth = MainCanvas.screenWidth - 30;
            }
            if (speechBubble2.boxWidth < MainCanvas.screenCenterX) {
                speechBubble2.boxWidth = MainCanvas.screenCenterX + 20;
            }
            speechBubble2.lines = FontRenderer.dialogFont.wrap(caption, speechBubble2.boxWidth - 40);
            speechBubble2.textWidth = 10;
            // Height stays 80 for up to four lines; five or more use lines * fontHeight + 20.
            speechBubble2.height2 = 80;
            if (speechBubble2.lines.length >= 5) {
                speechBubble2.height2 = speechBubble2.lines.length * FontRenderer.dialogFont.getHeight() + 20;
            }
            if (MainCanvas.hasPointer) {
                if (speechBubble2.leftLabel != null) {
                    speechBubble2.leftLabel.x = MainCanvas.screenWidth / 2 - 78 - 5;
                    speechBubble2.leftLabel.y = MainCanvas.screenHeight - 40;
                }
                if (speechBubble2.bottomLabel != null) {
                    speechBubble2.bottomLabel.x = MainCanvas.screenWidth / 2 + 5;
                    speechBubble2.bottomLabel.y = MainCanvas.screenHeight - 40;
                }
            }
            speechBubble2.hasTypewriter = true;
            speechBubble2.textWidth = speechBubble2.boxWidth;
            speechBubble2.typewriter = new WrappedText();
            typewriter = speechBubble2.typewriter;
            final WrappedText wrappedText = typewriter;
            final String s2 = caption;
            // Typewriter example at 240 by 320, with boxWidth 210, three lines and dialogOffsetY
            // 20: x = 120 - 105 + 10 = 25, y = 320 - 80 - 18 - 10 + 20 = 232, wrap width 170.
            wrappedText.init(s2, 0, MainCanvas.screenCenterX - speechBubble2.textWidth / 2 + 10, MainCanvas.screenHeight - speechBubble2.height2 - 6 * speechBubble2.lines.length - 10 + MainCanvas.dialogOffsetY, speechBubble2.boxWidth - 40, Fonts.noticeFont);
            speechBubble2.closed = false;
        }
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    public static void showOk(final String s) {
        MainCanvas.dialogBox.showSpeech(s, null, new MenuItem("OK", MainCanvas.instance, 0), null);
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    /**
     * OK carries command 2 and the close item command 0. pendingMessage decides what OK does in
     * handleCommand: non-empty text makes it call GameUtils.onDestroy before closing, while an
     * empty one only closes. The stored value stays until the next showConfirm.
     */
    public static void showConfirm(final String s, final String pendingMessage) {
        MainCanvas.pendingMessage = pendingMessage;
        MainCanvas.dialogBox.showSpeech(s, new MenuItem("OK", MainCanvas.instance, 2), null, new MenuItem(ButtonImages.closeText, MainCanvas.instance, 0));
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    /**
     * The first item goes to the left slot and the second to the bottom slot, and the right slot
     * is emptied. Both are relabelled with the fixed yes and no captions after layout. Both items
     * must be non-null, since their labels are set without a check.
     */
    public static void showYesNo(final String s, final MenuItem menuItem, final MenuItem menuItem2) {
        SpeechBubble speechBubble;
        final SpeechBubble speechBubble2 = speechBubble = MainCanvas.dialogBox;
        final MenuItem visible = menuItem2;
        final MenuItem leftLabel = menuItem;
        final String caption = s;
        speechBubble.active3 = false;
        speechBubble.choiceMode = false;
        speechBubble2.leftLabel = leftLabel;
        speechBubble2.bottomLabel = visible;
        speechBubble2.rightLabel = null;
        speechBubble.fullyOpen = false;
        speechBubble.boxWidth = FontRenderer.dialogFont.stringWidth(caption) + 20;
        if (speechBubble2.boxWidth > MainCanvas.screenWidth - 20) {
            speechBubble2.boxWidth = MainCanvas.screenWidth - 30;
        }
        if (speechBubble2.boxWidth < MainCanvas.screenWidth / 2) {
            speechBubble2.boxWidth = MainCanvas.screenCenterX + 20;
        }
        speechBubble2.lines = FontRenderer.dialogFont.wrap(caption, speechBubble2.boxWidth - 40);
        speechBubble2.textWidth = 10;
        speechBubble2.height2 = 80;
        if (speechBubble2.lines.length >= 5) {
            speechBubble2.height2 = speechBubble2.lines.length * FontRenderer.dialogFont.getHeight() + 20;
        }
        // Touch positions match the constructor's soft-button layout: left at width / 2 - 83 and
        // bottom at width / 2 + 5, both 40 px above the bottom edge.
        if (MainCanvas.hasPointer) {
            if (leftLabel != null) {
                speechBubble2.leftLabel.x = MainCanvas.screenWidth / 2 - 78 - 5;
                speechBubble2.leftLabel.y = MainCanvas.screenHeight - 40;
            }
            if (visible != null) {
                speechBubble2.bottomLabel.x = MainCanvas.screenWidth / 2 + 5;
                speechBubble2.bottomLabel.y = MainCanvas.screenHeight - 40;
            }
        }
        speechBubble2.hasTypewriter = false;
        speechBubble2.closed = false;
        MainCanvas.activeDialog = MainCanvas.dialogBox;
        if (speechBubble2.rightLabel != null) {
            speechBubble2.rightLabel.label = "";
        }
        speechBubble2.leftLabel.label = "Có";
        speechBubble2.bottomLabel.label = "Không";
    }

    public static void showCancel(final String s) {
        MainCanvas.dialogBox.showSpeech(s, null, new MenuItem("Cancel", MainCanvas.instance, 0), null);
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    /**
     * The caller's item is renamed OK and placed in the same showSpeech position showOk uses; its
     * command stays whatever the caller gave it.
     */
    public static void showOkButton(final String s, final MenuItem label) {
        label.label = "OK";
        MainCanvas.dialogBox.showSpeech(s, null, label, null);
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    /**
     * The caller's item becomes the yes button in the first position. A new no item with command 0
     * goes in the last position and only closes the dialog through handleCommand.
     */
    public static void showConfirmButton(final String s, final MenuItem label) {
        final MenuItem bottomLabel = new MenuItem("Không", MainCanvas.instance, 0);
        label.label = "Có";
        MainCanvas.dialogBox.showSpeech(s, label, null, bottomLabel);
        MainCanvas.activeDialog = MainCanvas.dialogBox;
        if (MainCanvas.dialogBox.rightLabel != null) {
            MainCanvas.dialogBox.rightLabel.label = "";
        }
    }

    /**
     * Edge-triggered read: it returns true once per press and clears the flag, so a second caller
     * in the same tick sees false. n must be a slot from 0 to 13.
     */
    public static boolean consumeKey(final int n) {
        if (MainCanvas.keyDown[n]) {
            MainCanvas.keyDown[n] = false;
            return true;
        }
        return false;
    }

    public static int getSoftKeyPressed() {
        // Three 50 px zones along the bottom, 2 * labelHeight tall: left 0, centre 1, right 2,
        // and -1 for none. Where zones overlap the left one wins.
        if (isPointerIn(0, MainCanvas.screenHeight - (BaseScreen.labelHeight << 1), 50, BaseScreen.labelHeight << 1, 0)) {
            return 0;
        }
        // At 240 by 320 with labelHeight 10, the zones span y 300 to 320 and x 0 to 50, 95 to 145
        // and 190 to 240.
        if (isPointerIn(MainCanvas.screenCenterX - 25, MainCanvas.screenHeight - (BaseScreen.labelHeight << 1), 50, BaseScreen.labelHeight << 1, 0)) {
            return 1;
        }
        if (isPointerIn(MainCanvas.screenWidth - 50, MainCanvas.screenHeight - (BaseScreen.labelHeight << 1), 50, BaseScreen.labelHeight << 1, 0)) {
            return 2;
        }
        return -1;
    }

    /**
     * Matches while slot n5 is held or on its click tick. Bounds are inclusive on all four sides,
     * so a width of 50 accepts 51 columns, x through x + 50.
     */
    public static boolean isPointerIn(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (!MainCanvas.pointerPressed[n5] && !MainCanvas.pointerClicked[n5]) {
            return false;
        }
        if (MainCanvas.pointerX[n5] >= n && MainCanvas.pointerX[n5] <= n + n3 && MainCanvas.pointerY[n5] >= n2 && MainCanvas.pointerY[n5] <= n2 + n4) {
            return true;
        }
        return false;
    }

    public static String formatNumber(final int n) {
        String s = "";
        final String s2;
        if ((s2 = new StringBuilder().append(n).toString()).length() <= 3) {
            return s2;
        }
        // Builds the digits backwards with a dot every three, then reverses
        for (int i = s2.length() - 1; i >= 0; --i) {
            if ((s2.length() - i) % 3 == 0 && i > 0) {
                s = String.valueOf(s) + s2.charAt(i) + ".";
            }
            else {
                s = String.valueOf(s) + s2.charAt(i);
            }
        }
        final String string;
        return string = new StringBuffer(s).reverse().toString();
    }

    /**
     * Like isPointerIn but gated on pressed or dragged. It differs after clearKey, which clears
     * pressed and dragged but leaves clicked: isPointerIn still matches on that tick, this test
     * does not.
     */
    public static boolean isPointerInArea(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (!MainCanvas.pointerPressed[n5] && !MainCanvas.pointerDragged[n5]) {
            return false;
        }
        if (MainCanvas.pointerX[n5] >= n && MainCanvas.pointerX[n5] <= n + n3 && MainCanvas.pointerY[n5] >= n2 && MainCanvas.pointerY[n5] <= n2 + n4) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isPointerInArea, but always on slot 0 whatever the last argument is.
     */
    public static boolean isFirstPointerIn(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (!MainCanvas.pointerPressed[0] && !MainCanvas.pointerDragged[0]) {
            return false;
        }
        if (MainCanvas.pointerX[0] >= n && MainCanvas.pointerX[0] <= n + n3 && MainCanvas.pointerY[0] >= n2 && MainCanvas.pointerY[0] <= n2 + n4) {
            return true;
        }
        return false;
    }

    public static int randomInt(final int min, final int max) {
        // The result lies in [min, max). max must exceed min, otherwise Random.nextInt throws
        // IllegalArgumentException.
        return min + MainCanvas.random.nextInt(max - min);
    }

    /**
     * True while the pointer is within 9 px of its press point on both axes, which separates a tap
     * from a drag.
     */
    public static boolean isPointerNearStart() {
        if (Math.abs(MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0]) < 10 && Math.abs(MainCanvas.pointerY[0] - MainCanvas.pointerStartY[0]) < 10) {
            return true;
        }
        return false;
    }

    /**
     * Runs one tick of game state. An exception aborts the rest of the tick silently, including
     * clearFrameInput, so that tick's input flags carry into the next.
     */
    public final void updateGame() {
        try {
            if (MainCanvas.ticker != null && MainCanvas.currentScreen != null && BattleScreen.isInCityView()) {
                final PanelLayout ticker = MainCanvas.ticker;
                // The bottom bar, when idle, takes the head of gameQueue. It picks a speed of 4, 5
                // or 6 px per tick for a queue of 1, 2 to 4, or 5 or more entries, and sets the
                // travel distance to text width plus screen width. Each later tick adds the speed
                // to scrollY; once scrollY reaches the distance, the entry is removed and the next
                // tick starts the next one. Example: 100 px of text on a 240 px screen at speed 4
                // runs about 85 ticks.
                if (BattleScreen.gameQueue.size() > 0) {
                    if (ticker.footer == null) {
                        ticker.footer = (String) BattleScreen.gameQueue.get(0);
                        final int size = BattleScreen.gameQueue.size();
                        if (size < 2) {
                            ticker.scrollX = 4;
                        }
                        else if (size < 5) {
                            ticker.scrollX = 5;
                        }
                        else {
                            ticker.scrollX = 6;
                        }
                    	ticker.scrollY = 0;
                        ticker.selected = Fonts.titleFont.stringWidth(ticker.footer) + MainCanvas.screenWidth;
                    }
                    else {
                        if (ticker.scrollY >= ticker.selected) {
                            final PanelLayout cFooter = ticker;
                            ++cFooter.count;
                            final PanelLayout panelLayout = ticker;
                            panelLayout.count = 0;
                            panelLayout.footer = null;
                            BattleScreen.gameQueue.removeAt(0);
                        }
                        final PanelLayout panelLayout2 = ticker;
                        panelLayout2.scrollY += ticker.scrollX;
                    }
                }
                // The top bar works the same way from headerQueue, with padding as the speed,
                // rowHeight as the position, and a distance 50 px shorter than text plus screen
                // width.
                if (BattleScreen.headerQueue.size() > 0) {
                    if (ticker.subtitle == null) {
                        ticker.subtitle = (String) BattleScreen.headerQueue.get(0);
                        final int size2 = BattleScreen.headerQueue.size();
                        final PanelLayout cLeft = ticker;
                        cLeft.left = 0;
                        if (size2 < 2) {
                            cLeft.padding = 4;
                        }
                        else if (size2 < 5) {
                            ticker.padding = 5;
                        }
                        else {
                            ticker.padding = 6;
                        }
                        ticker.rowHeight = 0;
                        ticker.offsetX = Fonts.subtitleFont.stringWidth(ticker.subtitle) + MainCanvas.screenWidth - 50;
                    }
                    else {
                        if (ticker.rowHeight >= ticker.offsetX) {
                            ticker.subtitleCount = 0;
                            ticker.subtitle = null;
                            BattleScreen.headerQueue.removeAt(0);
                        }
                        final PanelLayout panelLayout3 = ticker;
                        panelLayout3.rowHeight += ticker.padding;
                    }
                }
                // A title slides up 2 px per tick, from addNotice's top of 10 to 0 over five
                // ticks. It is removed once titleTimer passes 120, so it stays 121 ticks.
                if (ticker.title != null) {
                    if (ticker.top > 0) {
                        final PanelLayout panelLayout4 = ticker;
                        panelLayout4.top -= 2;
                    }
                    final PanelLayout panelLayout5 = ticker;
                    ++panelLayout5.titleTimer;
                    if (ticker.titleTimer > 120) {
                        ticker.titleTimer = 0;
                        ticker.title = null;
                    }
                }
            }
            // frameCounter stays in 0 to 10000, wrapping to 0 on the tick it would pass 10000.
            if (++MainCanvas.frameCounter > 10000) {
                MainCanvas.frameCounter = 0;
            }
            if (MainCanvas.listMenu.initialized) {
                final ListMenu listMenu = MainCanvas.listMenu;
                final ListMenu listMenu2 = listMenu;
                final ListMenu listMenu3 = listMenu;
                // Inertial scrolling after a fling
                if (listMenu3.velocity != 0 && !listMenu3.dragging) {
                    // Each tick adds velocity / 100, then keeps 90% of the velocity and stops it
                    // inside plus or minus 100, so 1000 gives steps of 10, 9, 8 and so on.
                    // scrollTarget follows only while scrollY stays within 0 to maxScroll.
                    ListMenu.scrollY += listMenu3.velocity / 100;
                    if (ListMenu.scrollY < 0) {
                        ListMenu.scrollY = 0;
                    }
                    else if (ListMenu.scrollY > ListMenu.maxScroll) {
                        ListMenu.scrollY = ListMenu.maxScroll;
                    }
                    else {
                        ListMenu.scrollTarget = ListMenu.scrollY;
                    }
                    listMenu3.velocity = listMenu3.velocity * 9 / 10;
                    if (listMenu3.velocity < 100 && listMenu3.velocity > -100) {
                        listMenu3.velocity = 0;
                    }
                }
                // Eases scrollTarget toward scrollY by a quarter of the gap per tick, in fixed
                // point with four fraction bits kept in index. A gap of 40 gives 160 and moves the
                // target 10. A gap of 3 gives 12, which moves nothing until the next tick adds 12
                // more, carries 1 and leaves 8.
                if (ListMenu.scrollTarget != ListMenu.scrollY && !listMenu3.dragging) {
                    listMenu3.loadIndex = ListMenu.scrollY - ListMenu.scrollTarget << 2;
                    final ListMenu listMenu4 = listMenu3;
                    listMenu4.index += listMenu3.loadIndex;
                    final ListMenu listMenu5 = listMenu3;
                    listMenu5.scrollTarget += listMenu3.index >> 4;
                    final ListMenu listMenu6 = listMenu3;
                    listMenu6.index &= 0xF;
                }
                // The caption frame grows by stepSize each tick until it reaches textWidth; there
                // it is clamped, and titleDrawn lets paint show the text. stepSize rises by 25 a
                // tick to at most 100; on completion it is reset to 20 and raised to 45 in the
                // same tick. From 0 with stepSize 20 and textWidth 200: 20, 65, 135, then 230
                // clamped to 200.
                if (!listMenu2.title.equals("")) {
                    final ListMenu listMenu7 = listMenu2;
                    if (listMenu2.textPadding < listMenu7.textWidth) {
                        listMenu7.textPadding += listMenu7.stepSize;
                        if (listMenu7.textPadding >= listMenu7.textWidth) {
                            listMenu7.textPadding = listMenu7.textWidth;
                            listMenu7.titleDrawn = true;
                            listMenu7.stepSize = 20;
                        }
                        if (listMenu7.stepSize <= 100) {
                            listMenu7.stepSize += 25;
                            if (listMenu7.stepSize > 100) {
                                listMenu7.stepSize = 100;
                            }
                        }
                    }
                }
                // Opening animation: touchState counts ticks, and item i moves only once
                // touchState exceeds i, giving a staggered entry. Each item below scrollLimit
                // moves up by half its remaining distance, at least 1 px, so 300 against a limit
                // of 200 goes 250, 225, 213 and ends exactly on the limit. The count resets once
                // the last item has arrived; an empty itemPositions throws here and ends the tick.
                if (!listMenu2.reversed) {
                    ++listMenu2.touchState;
                    for (int i = 0; i < ListMenu.itemPositions.length; ++i) {
                        if (ListMenu.itemPositions[i] > listMenu2.scrollLimit) {
                            int n;
                            if ((n = ListMenu.itemPositions[i] - listMenu2.scrollLimit >> 1) <= 0) {
                                n = 1;
                            }
                            if (listMenu2.touchState > i) {
                                final int[] itemPositions = ListMenu.itemPositions;
                                final int n2 = i;
                                itemPositions[n2] -= n;
                            }
                        }
                    }
                    if (ListMenu.itemPositions[ListMenu.itemPositions.length - 1] <= listMenu2.scrollLimit) {
                        listMenu2.touchState = 0;
                    }
                }
                else {
                    // Closing animation: items move down by half their gap to screenHeight plus 2,
                    // with the same stagger. When the last item reaches the bottom the menu
                    // closes. If finished is set, the selected item is then activated, provided
                    // its cool-down deadline has passed.
                    ++listMenu2.touchState;
                    for (int j = 0; j < ListMenu.itemPositions.length; ++j) {
                        if (ListMenu.itemPositions[j] < MainCanvas.screenHeight) {
                            int n3;
                            if ((n3 = (MainCanvas.screenHeight - ListMenu.itemPositions[j] >> 1) + 2) <= 0) {
                                n3 = 1;
                            }
                            if (listMenu2.touchState > j) {
                                final int[] itemPositions2 = ListMenu.itemPositions;
                                final int n4 = j;
                                itemPositions2[n4] += n3;
                            }
                        }
                    }
                    if (ListMenu.itemPositions[ListMenu.itemPositions.length - 1] >= MainCanvas.screenHeight) {
                        listMenu2.touchState = 0;
                        final ListMenu listMenu8 = listMenu2;
                        listMenu2.reversed = false;
                        listMenu8.initialized = false;
                        listMenu8.title = "";
                        if (listMenu8.finished && listMenu2.selectedIndex >= 0) {
                            final MenuItem menuItem;
                            if ((menuItem = (MenuItem) listMenu2.items.get(listMenu2.selectedIndex)) != null && menuItem.deadline - GameUtils.now() <= 0L) {
                                menuItem.activate();
                            }
                        }
                        
                    }
                }
                // scrollSpeed decays by halving each tick, 40 to 20, 10, 5, 2, 1, 0; a negative
                // value is set to 0 after its first halving.
                if (ListMenu.scrollSpeed != 0) {
                    ListMenu.scrollSpeed >>= 1;
                    if (ListMenu.scrollSpeed < 0) {
                        ListMenu.scrollSpeed = 0;
                    }
                }
                // Delayed action: while the list is not past an edge, actionCode counts down. When
                // it reaches 0 with a selection inside selected, an item flagged false starts the
                // closing animation with finished set, so it activates after sliding out. An item
                // flagged true activates at once and the menu stays open.
                if (!listMenu2.isScrolledPastEdge() && listMenu2.actionCode > 0) {
                    --listMenu2.actionCode;
                    if (listMenu2.actionCode == 0 && listMenu2.selectedIndex < listMenu2.selected.length) {
                        if (listMenu2.selectedIndex >= 0) {
                            if (!listMenu2.selected[listMenu2.selectedIndex]) {
                                listMenu2.reversed = true;
                                listMenu2.finished = true;
                            }
                            else {
                                final ListMenu listMenu9 = listMenu2;
                                if (listMenu2.selectedIndex >= 0) {
                                    final boolean image = listMenu9.hidden;
                                    final MenuItem menuItem2;
                                    if ((menuItem2 = (MenuItem) listMenu9.items.get(listMenu9.selectedIndex)) != null) {
                                        menuItem2.activate();
                                    }
                                }
                            }
                        }
                    }
                }
                MainCanvas.listMenu.update();
            }
            // The dialog, popup, particle menu and current screen tick after the list menu, and
            // clearFrameInput runs last, so each of them sees this tick's presses and clicks.
            if (MainCanvas.activeDialog != null) {
                MainCanvas.activeDialog.tick();
            }
            if (MainCanvas.popup.active) {
                MainCanvas.popup.update();
            }
            if (MainCanvas.particles.running) {
            	MainCanvas.particles.tick();
            	MainCanvas.particles.handleInput();
            }
            if (MainCanvas.currentScreen != null) {
            	MainCanvas.currentScreen.update();
            	MainCanvas.currentScreen.moveFocus();
            }
            clearFrameInput();
        }
        catch (Exception ex) {}
    }

    public static void resetPointers() {
        for (int i = 0; i < MainCanvas.pointerClicked.length; ++i) {
        	MainCanvas.pointerClicked[i] = false;
        	MainCanvas.pointerPressed[i] = false;
        	MainCanvas.pointerDown[i] = false;
        	MainCanvas.pointerDragged[i] = false;
        }
    }

    /**
     * Command ids from the dialog items: 0 closes the dialog; 1 also closes the server connection,
     * loads map 7 and shows the login screen; 2 is the showConfirm OK, which calls
     * GameUtils.onDestroy only when pendingMessage is non-empty. Other ids do nothing.
     */
    public final void handleCommand(final int n, final Object o) {
        switch (n) {
            case 0: {
                MainCanvas.activeDialog = null;
                return;
            }
            case 1: {
                MainCanvas.activeDialog = null;
                final ConnectionManager instance;
                (instance = ConnectionManager.getInstance()).close();
                MapManager.loadMap(7, null);
                LoginScreen.getInstance().show();
                return;
            }
            case 2: {
                if (!MainCanvas.pendingMessage.equals("")) {
                    GameUtils.onDestroy();
                }
                MainCanvas.activeDialog = null;
                break;
            }
        }
    }

    public static void showChoice(final String s, final ObjectList list) {
        final SpeechBubble dialogBox = MainCanvas.dialogBox;
        final ObjectList list2 = list;
        final String s2 = s;
        final SpeechBubble speechBubble = dialogBox;
        // One item goes to the right slot (centred for touch), two to left and bottom, three to
        // left, right and bottom. A slot the choice doesn't use is emptied, as in showYesNo.
        speechBubble.leftLabel = speechBubble.rightLabel = speechBubble.bottomLabel = null;
        if (list2.size() == 1) {
            speechBubble.rightLabel = (MenuItem)list2.get(0);
        }
        else if (list2.size() == 2) {
            speechBubble.leftLabel = (MenuItem)list2.get(0);
            speechBubble.bottomLabel = (MenuItem)list2.get(1);
        }
        else if (list2.size() == 3) {
            speechBubble.leftLabel = (MenuItem)list2.get(0);
            speechBubble.rightLabel = (MenuItem)list2.get(1);
            speechBubble.bottomLabel = (MenuItem)list2.get(2);
        }
        // Sizes other than 1 to 3 leave every slot empty. Layout then follows the same width and
        // height rules as showYesNo, with the right slot centred at width / 2 - 37 on touch
        // screens, and with no icon (iconId2 -1) and no typewriter.
        speechBubble.fullyOpen = false;
        speechBubble.boxWidth = FontRenderer.dialogFont.stringWidth(s2) + 20;
        if (speechBubble.boxWidth > MainCanvas.screenWidth - 20) {
            speechBubble.boxWidth = MainCanvas.screenWidth - 30;
        }
        if (speechBubble.boxWidth < MainCanvas.screenCenterX) {
            speechBubble.boxWidth = MainCanvas.screenCenterX + 20;
        }
        speechBubble.textWidth = 10;
        speechBubble.lines = FontRenderer.dialogFont.wrap(s2, speechBubble.boxWidth - 40);
        speechBubble.height2 = 80;
        if (speechBubble.lines.length >= 5) {
            speechBubble.height2 = speechBubble.lines.length * FontRenderer.dialogFont.getHeight() + 20;
        }
        if (MainCanvas.hasPointer) {
            if (speechBubble.leftLabel != null) {
                speechBubble.leftLabel.x = MainCanvas.screenWidth / 2 - 78 - 5;
                speechBubble.leftLabel.y = MainCanvas.screenHeight - 40;
            }
            if (speechBubble.bottomLabel != null) {
                speechBubble.bottomLabel.x = MainCanvas.screenWidth / 2 + 5;
                speechBubble.bottomLabel.y = MainCanvas.screenHeight - 40;
            }
            if (speechBubble.rightLabel != null) {
                speechBubble.rightLabel.x = MainCanvas.screenWidth / 2 - 37;
                speechBubble.rightLabel.y = MainCanvas.screenHeight - 40;
            }
        }
        speechBubble.iconId2 = -1;
        speechBubble.hasTypewriter = false;
        speechBubble.closed = false;
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    /**
     * Turns the shared bubble into a grid picker. It plays sound effect 27, centres a 162 by 81
     * box, computes one x per choice, and adds a select item whose listener is the bubble itself.
     * That item becomes the right soft label without touch, or sits under the box with touch.
     */
    public static void showListMenu(final String caption, final ObjectList choices) {
        final SpeechBubble speechBubble = MainCanvas.dialogBox;
        final ObjectList list = choices;
        final String s = caption;
        final SpeechBubble speechBubble2 = speechBubble;
        SpeechBubble choiceMode;
        SoundManager.playSfx(27, SoundManager.musicVolume);
        final SpeechBubble speechBubble3 = choiceMode = speechBubble2;
        speechBubble2.active3 = false;
        speechBubble3.choiceMode = true;
        speechBubble2.caption = s;
        speechBubble2.choices = list;
        speechBubble3.boxSize = 162;
        speechBubble3.choiceBoxHeight = 81;
        speechBubble3.boxX = MainCanvas.screenWidth / 2 - speechBubble2.boxSize / 2;
        speechBubble2.boxY = MainCanvas.screenHeight / 2 - speechBubble2.choiceBoxHeight / 2;
        speechBubble2.itemXs = new int[list.size()];
        int rightLabel;
        // At most four columns count toward centring. For three items at 240 px wide, boxX is 39
        // and the x values are 39 + 81 - 42 - 2 = 76, then 106 and 136, 30 px apart. A fifth item
        // reuses the first column's x.
        if ((rightLabel = speechBubble2.itemXs.length) > 4) {
            rightLabel = 4;
        }
        // Items are laid out four to a row, centred in the box
        for (int i = 0; i < speechBubble2.itemXs.length; ++i) {
            speechBubble2.itemXs[i] = speechBubble2.boxX + speechBubble2.boxSize / 2 - rightLabel * 14 + i % 4 * 30 + 1 - 3;
        }
        speechBubble2.overlay = new MenuItem(ButtonImages.selectText, speechBubble, 0);
        if (!MainCanvas.hasPointer) {
            speechBubble2.rightLabel = speechBubble2.overlay;
        }
        if (MainCanvas.hasPointer) {
            // With touch, the select item sits 40 px left of the box centre and 3 px below the
            // box: at 240 by 320 that is x 80, y 120 + 81 + 3 = 204.
            speechBubble2.overlay.setOffset(speechBubble2.boxX + speechBubble2.boxSize / 2 - 40, speechBubble2.boxY + speechBubble2.choiceBoxHeight + 3);
        }
        speechBubble2.nextItem = 0;
        MainCanvas.activeDialog = MainCanvas.dialogBox;
    }

    public final void drawOverlay(final Painter painter, final int n, final int n2, final int n3, final Object o) {
    }
}
