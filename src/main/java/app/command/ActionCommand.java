/*
 * Reacts to a dialog choice passed to handleCommand as a command number from 1 to 7. Every handled
 * number marks the command done, clears the canvas dialog and resets BattleScreen.bombCount.
 * Numbers 1, 4, 5, 6 and 7 first send a reply through the PacketSender singleton. The constructors
 * only fill the public fields that those replies read, chiefly targetName and posX, and
 * drawOverlay draws nothing.
 */
package app.command;

import app.game.BattleScreen;
import app.map.Painter;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import game.net.handler.CommandListener;
import game.net.handler.ItemEntry;

public final class ActionCommand implements CommandListener {
    public int count;
    public String targetName;
    public String message;
    public int cmdId;
    public int rank;
    public boolean done = false;
    public String title;
    public String detail;
    public int slot;
    public ItemEntry item;
    public int posX;
    public int posY;

    /**
     * The rank argument is stored in count, not in rank, so rank keeps its default of 0 after this
     * constructor.
     */
    public ActionCommand(int cmdId, int rank, String targetName, String message) {
        this.cmdId = cmdId;
        this.count = rank;
        this.targetName = targetName;
        this.message = message;
    }

    /**
     * cmdId is fixed at 0 here, and as in the other constructor the rank argument goes into count.
     */
    public ActionCommand(int slot, int rank, String targetName, String message, int posY, ItemEntry item, String title, String detail) {
        this.cmdId = 0;
        this.count = rank;
        this.targetName = targetName;
        this.message = message;
        this.item = item;
        this.title = title;
        this.detail = detail;
        this.posY = posY;
    }

    /**
     * Numbers outside 1 to 7 fall through the switch, so done stays false and the dialog stays
     * open.
     */
    public final void handleCommand(int i, Object objectP) {
        switch (i) {
            case 1:
                // Only the strings "1" and "2" send anything: the text is parsed to that byte and
                // sent with targetName. A null or non-String objectP throws inside the try and is
                // swallowed, so the dialog still closes below.
                try {
                    String tmp = (String) objectP;
                    if (objectP.equals("1")) {
                        PacketSender.getInstance().sendStringOnly(Byte.parseByte(tmp), this.targetName);
                    } else if (objectP.equals("2")) {
                        PacketSender.getInstance().sendStringOnly(Byte.parseByte(tmp), this.targetName);
                    }
                }
                catch (Exception ignored) {
                }
                this.done = true;
                MainCanvas.clearDialog();
                BattleScreen.bombCount = 0;
                return;
            case 2:
                this.done = true;
                MainCanvas.clearDialog();
                BattleScreen.bombCount = 0;
                return;
            case 3:
                this.done = true;
                MainCanvas.clearDialog();
                BattleScreen.bombCount = 0;
                return;
            case 4:
                this.done = true;
                BattleScreen.bombCount = 0;
                // posX is cut to a short, and nothing in this class assigns it, so a caller sets
                // it before choice 4 or 6 arrives; otherwise 0 is sent.
                PacketSender.getInstance().sendMatchAnswer((byte) 1, (short) this.posX);
                MainCanvas.clearDialog();
                return;
            case 5:
                // Choices 5 and 7 send the same byte 2 with targetName and differ only in the
                // short: 1 here and 0 for choice 7.
                PacketSender.getInstance().sendStringShort((byte) 2, this.targetName, (short) 1);
                BattleScreen.bombCount = 0;
                this.done = true;
                MainCanvas.clearDialog();
                return;
            case 6:
                this.done = true;
                BattleScreen.bombCount = 0;
                PacketSender.getInstance().sendMatchAnswer((byte) 2, (short) this.posX);
                MainCanvas.clearDialog();
                return;
            case 7:
                PacketSender.getInstance().sendStringShort((byte) 2, this.targetName, (short) 0);
                BattleScreen.bombCount = 0;
                this.done = true;
                MainCanvas.clearDialog();
                return;
        }
    }

    public final void drawOverlay(Painter painterP, int i, int j, int k, Object objectP) {
    }
}
