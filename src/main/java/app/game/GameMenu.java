package app.game;

import app.chat.ChunkManager;
import app.chat.LoginScreen;
import app.map.ConnectionManager;
import app.map.Painter;
import app.packet.NetEventHandler;
import app.packet.PacketSender;
import app.ui.ChatInput;
import com.code.main.MainCanvas;
import game.net.handler.MenuItem;

/**
 * The account form (MainCanvas.accountForm): user name and password fields shown as a dialog over
 * the login screen. Its buttons are LoginScreen commands 2 (log in with the typed account) and 3
 * (close the form).
 */
public final class GameMenu extends WidgetBase {
    public ChatInput nameInput = new ChatInput();
    public ChatInput passInput = new ChatInput();
    private ChatInput current = nameInput;
    private int boxX = MainCanvas.screenCenterX - 80;
    private int boxY = MainCanvas.scrollOffset - 60;

    public GameMenu() {
        passInput.kind = 2;
        nameInput.posX = passInput.posX = boxX + 10;
        nameInput.width = passInput.width = 140;
        nameInput.posY = boxY + 24;
        passInput.posY = boxY + 72;
        leftLabel = new MenuItem("Đóng", LoginScreen.getInstance(), 3);
        rightLabel = new MenuItem("Đăng nhập", LoginScreen.getInstance(), 2);
    }

    /**
     * Logs in: at once on a live connection, else once the connection to host:port is up
     * (NetEventHandler.onConnected sends the pending login). "-1"/"-1" asks the server for a new
     * account. The phone keeps an account only when the server accepts it (6, saveAccount).
     */
    public void login(String name, String pass, String host, String port) {
        NetEventHandler.loginName = name;
        NetEventHandler.loginPass = pass;
        reset();
        if (ConnectionManager.getInstance().encrypted) {
            PacketSender.getInstance().sendLogin(name, pass, BattleScreen.version);
        } else {
            MainCanvas.connectToServer(host, port);
        }
    }

    /** Hides the form and empties it: the login has taken the typed account. */
    public void reset() {
        nameInput.clear();
        passInput.clear();
        if (MainCanvas.activeDialog == this) {
            MainCanvas.clearDialog();
        }
    }

    /** Opens the form with the name field focused, or hides it when it is open. */
    public void toggle() {
        if (MainCanvas.activeDialog == this) {
            MainCanvas.clearDialog();
            return;
        }
        current.setFocused(false);
        current = nameInput;
        current.setFocused(true);
        register();
    }

    public void handleKey(int key) {
        current.handleKey(key);
    }

    public void tick() {
        nameInput.update();
        passInput.update();
        // A tap on the other field, or key 2/8, moves the focus there.
        ChatInput other = current == nameInput ? passInput : nameInput;
        if (other.focused || MainCanvas.consumeKey(2) || MainCanvas.consumeKey(8)) {
            current.setFocused(false);
            current = other;
            current.setFocused(true);
        }
        bottomLabel = current.menuItem;
        super.tick();
    }

    public void render(Painter g) {
        MainCanvas.resetGraphics(g);
        ChunkManager.drawFramedBox(g, boxX, boxY, 160, 110, 60, 60, BattleScreen.backgroundImages[2], true);
        FontRenderer.instance.drawText(g, "Tên đăng nhập", MainCanvas.screenCenterX, boxY + 8, 2, false);
        FontRenderer.instance.drawText(g, "Mật khẩu", MainCanvas.screenCenterX, boxY + 56, 2, false);
        nameInput.render(g);
        passInput.render(g);
        super.render(g);
    }

    public void handleCommand(int command, Object data) {
    }

    public void drawOverlay(Painter g, int type, int x, int y, Object extra) {
    }
}
