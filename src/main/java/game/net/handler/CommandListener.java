package game.net.handler;

import app.map.Painter;

/** Receives the command of a MenuItem (handleCommand) and draws what an item of its own leaves to it (drawOverlay). */
public interface CommandListener {
    void handleCommand(int command, Object data);

    void drawOverlay(Painter g, int type, int x, int y, Object extra);
}
