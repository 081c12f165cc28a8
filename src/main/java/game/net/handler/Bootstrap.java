package game.net.handler;

import app.map.GameCanvas;
import app.map.RmsStore;

/** The first step of the start: the settings the store holds from the last run. */
public final class Bootstrap {
    public static void init() {
        int mode = RmsStore.loadInt(RmsStore.modeKey);
        if (mode > 0) {
            GameCanvas.mode = (byte) mode;
        }
        // the image pack the client holds, sent with the login
        String version = RmsStore.readString("vsImg");
        try {
            if (version != null) {
                PacketHandler.imageBatchId = (byte) Integer.parseInt(version);
            }
        } catch (NumberFormatException e) {
        }
    }
}
