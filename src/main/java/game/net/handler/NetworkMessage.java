/*
 * Holds one server entry's data and reacts to two dialog commands. Command 0 sends a packet naming
 * serverId and slot, and command 1 resets local flags; both then close the dialog. drawOverlay
 * draws nothing.
 */
package game.net.handler;

import com.code.main.MainCanvas;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import net.Packet;

public final class NetworkMessage implements CommandListener
{
    public byte status;
    public short serverId;
    public short bestScore;
    public short bestTime;
    public byte slot;
    public ObjectList pendingList;
    public ObjectList activeList;
    private String nickname;
    public String serverName;
    public String serverAddress;
    public byte selectedIndex;
    private boolean loaded;
    public short level;
    private byte mode;

    public NetworkMessage(final int n) {
        this.status = 0;
        // bestScore and bestTime start at 32000, near the short maximum of 32767.
        this.bestScore = (short)32000;
        this.bestTime = (short)32000;
        this.slot = 0;
        this.pendingList = new ObjectList();
        this.activeList = new ObjectList();
        this.nickname = "";
        this.serverName = "";
        this.serverAddress = "";
        this.loaded = false;
        this.level = 0;
        this.mode = 0;
        this.mode = 0;
        this.selectedIndex = -1;
        this.serverId = (short)n;
    }

    public final void handleCommand(final int command, final Object data) {
        switch (command) {
            case 0: {
                final PacketSender instance = PacketSender.getInstance();
                final short serverId = this.serverId;
                final byte slot = this.slot;
                // Packet body: byte 0, then serverId as a short and slot as a byte, in that order.
                final Packet packet = new Packet((byte)(-64));
                try {
                    packet.out.writeByte(0);
                    packet.out.writeShort(serverId);
                    packet.out.writeByte(slot);
                }
                catch (Exception e) {}
                instance.connection.send(packet);
                this.loaded = false;
                MainCanvas.clearDialog();
                return;
            }
            // Clears loaded and mode without sending anything, then calls GameUtils.reserve before
            // closing the dialog.
            case 1: {
                this.loaded = false;
                this.mode = 0;
                GameUtils.reserve();
                MainCanvas.clearDialog();
                break;
            }
            // Any other command is ignored.
            default: {
                break;
            }
        }
    }

    public final void drawOverlay(final Painter painter, final int type, final int x, final int y, final Object extra) {
    }
}
