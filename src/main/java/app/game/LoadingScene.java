/*
 * Shows the loading screen: a black background with the logo, the version text, five stacked
 * animated image sets, and an optional countdown in seconds. Each update steps five index counters
 * through fixed byte sequences, which pick the frame drawn from each image set. While attached and
 * started, once its one-second mark has passed it sends opcode 12 and shows the parent. Otherwise
 * it watches a 20-second timeout, which offers a back button, and the static loginDeadline, which
 * triggers checkLogin. attachTo sets active and show clears it, and loadFrames must run before
 * render.
 */
package app.game;

import app.map.GameUtils;
import app.map.MapManager;
import app.map.Painter;
import app.map.SoundManager;
import app.packet.PacketSender;
import app.chat.LoginScreen;
import app.ui.Fonts;
import net.Packet;
import com.code.main.GameMidlet;
import com.code.main.MainCanvas;
import game.net.handler.ButtonImages;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import javax.microedition.lcdui.Image;
import app.map.ConnectionManager;

public final class LoadingScene
extends BaseScreen
implements CommandListener {
    private MenuItem backButton;
    /**
     * Set in the constructor from the overlay image, whose height is split into 12 rows; both stay
     * unchanged if that image is absent.
     */
    public static int textWidth;
    public static int textHeight;
    /**
     * Both deadlines are absolute times from GameUtils.now(): timeoutAt is 20 s ahead and
     * nextTickAt 1 s ahead, reset on attach and on show.
     */
    private long timeoutAt;
    private long nextTickAt;
    /**
     * Set by attachTo and cleared by show; it gates sending opcode 12 in update.
     */
    private boolean active;
    /**
     * Set once the timeout prompt is shown, so the else branch stops re-showing it; show clears
     * it.
     */
    private boolean finished;
    private boolean debugFlag = false;
    private static LoadingScene instance;
    private int frame;
    /**
     * Current image index for each of loadingFrames1 to 5, read from the matching frameSeq entry.
     */
    private int frameA;
    private int frameB;
    private int frameC;
    private int frameD;
    private int frameE;
    /**
     * Absolute time; 0 means no countdown. Once it is positive and has passed, update resets it to
     * 0 and calls checkLogin, so the call happens once per deadline.
     */
    public static long loginDeadline;
    /**
     * Whole seconds left, truncated: a deadline 4500 ms ahead shows 4.
     */
    private long secondsLeft;
    private int indexA;
    private int indexB;
    private int indexC;
    private int indexD;
    private int indexE;
    public static Image[] loadingFrames1;
    public static Image[] loadingFrames2;
    public static Image[] loadingFrames3;
    public static Image[] loadingFrames4;
    public static Image[] loadingFrames5;
    /**
     * Each value is an index into the matching image set and must stay below its length (6, 6, 6,
     * 6 and 7). Repeats slow the animation: frameSeqA shows each of its 6 frames for 3 updates, an
     * 18-update cycle.
     */
    public static byte[] frameSeqA;
    public static byte[] frameSeqB;
    public static byte[] frameSeqC;
    public static byte[] frameSeqD;
    public static byte[] frameSeqE;
    public boolean started;

    public static LoadingScene getInstance() {
        if (instance == null) {
            instance = new LoadingScene();
        }
        return instance;
    }

    public static void loadFrames() {
        LoadingScene.loadingFrames1 = new Image[6];
        for (int i = 0; i < LoadingScene.loadingFrames1.length; ++i) {
            // The path joins the set digit and the index, so set 1, frame 0 loads
            // "/loading/10.png".
            LoadingScene.loadingFrames1[i] = MainCanvas.loadImage("/loading/1" + i + ".png");
        }
        LoadingScene.loadingFrames2 = new Image[6];
        for (int i = 0; i < LoadingScene.loadingFrames2.length; ++i) {
            LoadingScene.loadingFrames2[i] = MainCanvas.loadImage("/loading/2" + i + ".png");
        }
        LoadingScene.loadingFrames3 = new Image[6];
        for (int i = 0; i < LoadingScene.loadingFrames3.length; ++i) {
            LoadingScene.loadingFrames3[i] = MainCanvas.loadImage("/loading/3" + i + ".png");
        }
        LoadingScene.loadingFrames4 = new Image[6];
        for (int i = 0; i < LoadingScene.loadingFrames4.length; ++i) {
            LoadingScene.loadingFrames4[i] = MainCanvas.loadImage("/loading/4" + i + ".png");
        }
        LoadingScene.loadingFrames5 = new Image[7];
        for (int i = 0; i < LoadingScene.loadingFrames5.length; ++i) {
            LoadingScene.loadingFrames5[i] = MainCanvas.loadImage("/loading/5" + i + ".png");
        }
    }

    @Override
    public final void attachTo(BaseScreen d) {
        // parent is assigned before super.attachTo, and active is set so the tick branch in update
        // can run.
        this.timeoutAt = GameUtils.now() + 20000L;
        this.nextTickAt = GameUtils.now() + 1000L;
        super.parent = d;
        this.active = true;
        super.attachTo(d);
    }

    @Override
    public final void show() {
        super.show();
        this.timeoutAt = GameUtils.now() + 20000L;
        this.nextTickAt = GameUtils.now() + 1000L;
        this.active = false;
        // The dialog is cleared because update switches to the login screen whenever one is set.
        if (MainCanvas.activeDialog != null) {
            MainCanvas.activeDialog = null;
        }
        this.finished = false;
    }

    public LoadingScene() {
        if (BattleScreen.overlayImage != null) {
            LoadingScene.textWidth = Painter.imageWidth(BattleScreen.overlayImage);
            LoadingScene.textHeight = Painter.imageHeight(BattleScreen.overlayImage) / 12;
        }
        // Command id 0 maps to the back handling in handleCommand.
        this.backButton = new MenuItem(ButtonImages.BACK_ICON, this, 0);
    }

    @Override
    public final void update() {
        boolean z = this.debugFlag;
        // If any dialog is showing, the parent is dropped, the login screen is shown, and this
        // frame's animation is skipped.
        if (MainCanvas.activeDialog != null) {
            super.parent = null;
            LoginScreen.getInstance().show();
            return;
        }
        boolean finished;
        // The modulo wraps each index: with frameSeqB of length 12, index 11 goes back to 0.
        this.indexA = (this.indexA + 1) % LoadingScene.frameSeqA.length;
        this.indexB = (this.indexB + 1) % LoadingScene.frameSeqB.length;
        this.indexC = (this.indexC + 1) % LoadingScene.frameSeqC.length;
        this.indexD = (this.indexD + 1) % LoadingScene.frameSeqD.length;
        this.indexE = (this.indexE + 1) % LoadingScene.frameSeqE.length;
        this.frameA = LoadingScene.frameSeqA[this.indexA];
        this.frameB = LoadingScene.frameSeqB[this.indexB];
        this.frameC = LoadingScene.frameSeqC[this.indexC];
        this.frameD = LoadingScene.frameSeqD[this.indexD];
        this.frameE = LoadingScene.frameSeqE[this.indexE];
        this.frame = this.frame + 1;
        if (this.frame > 11) {
            this.frame = 0;
        }
        // A negative difference means the one-second mark has passed. Then opcode 12 is sent and
        // the parent is shown, and on map 0 music 0 starts looping.
        if (this.active && this.started && this.nextTickAt - GameUtils.now() < 0L) {
            finished = this.debugFlag;
            PacketSender packetSender = PacketSender.getInstance();
            Packet packet = PacketSender.createPacket((byte)12);
            packetSender.connection.send(packet);
            packet.release();
            super.parent.show();
            if (MapManager.mapId == 0) {
                finished = this.debugFlag;
                SoundManager.playMusic(0, SoundManager.sfxVolume, true);
            }
        } else {
            finished = this.debugFlag;
            // This branch runs while the timeout has not passed, or after its prompt has been
            // shown, and keeps the countdown and login deadline going.
            if (this.finished || this.timeoutAt - GameUtils.now() >= 0L) {
                finished = false;
                if (loginDeadline - GameUtils.now() > 0L) {
                    this.secondsLeft = (loginDeadline - GameUtils.now()) / 1000L;
                }
                if (loginDeadline - GameUtils.now() <= 0L && loginDeadline > 0L) {
                    finished = true;
                }
                if (finished) {
                    this.secondsLeft = 0L;
                    loginDeadline = 0L;
                    GameMidlet.instance.checkLogin();
                }
            } else {
                // waited too long: offer the back button
                this.finished = true;
                // The timeout text is shown with the back button, which leads to handleCommand
                // case 0.
                MainCanvas.showOkButton(ButtonImages.TIMEOUT_TEXT, this.backButton);
            }
        }
    }

    @Override
    public final void render(Painter g) {
        // Clears the full screen to black first, since this scene does not draw a parent.
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.drawImage(MainCanvas.getLogo(), MainCanvas.screenCenterX, MainCanvas.scrollOffset - 25, 3);
        FontRenderer.largeFont.drawText(g, BattleScreen.version, MainCanvas.screenCenterX + Painter.imageWidth(MainCanvas.getLogo()) / 2, MainCanvas.scrollOffset, 0, false);
        // All five sets are drawn at the same point, 10 pixels below the logo's lower half, each
        // drawn over the one before.
        g.drawImage(LoadingScene.loadingFrames1[this.frameA], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
        g.drawImage(LoadingScene.loadingFrames2[this.frameB], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
        g.drawImage(LoadingScene.loadingFrames3[this.frameC], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
        g.drawImage(LoadingScene.loadingFrames4[this.frameD], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
        g.drawImage(LoadingScene.loadingFrames5[this.frameE], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
        boolean z = this.debugFlag;
        if (this.secondsLeft > 0L) {
            // The countdown sits 30 pixels below the animation.
            Fonts.label.drawString(g, String.valueOf(this.secondsLeft), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 40, 0);
        }
    }

    @Override
    public final void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }

    @Override
    public final void handleCommand(int command, Object object) {
        switch (command) {
            case 0: {
                super.parent = null;
                LoginScreen.getInstance().show();
                MainCanvas.clearDialog();
                ConnectionManager connection = ConnectionManager.getInstance();
                connection.close();
                break;
            }
            default: {
                break;
            }
        }
    }

    static {
        LoadingScene.frameSeqA = new byte[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 0, 0, 0};
        LoadingScene.frameSeqB = new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        LoadingScene.frameSeqC = new byte[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 0, 0, 0, 1, 1, 1};
        LoadingScene.frameSeqD = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};
        LoadingScene.frameSeqE = new byte[]{4, 4, 5, 5, 6, 6, 0, 0, 1, 1, 2, 2, 3, 3};
    }
}
