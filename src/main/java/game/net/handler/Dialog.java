/*
 * Holds a titled popup with OK and cancel items and a modal flag; each new one starts visible with
 * a token from ChunkManager.randomIndex(10).
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.map.ObjectList;

public final class Dialog {
    public int token;
    public String title;
    public MenuItem okItem, cancelItem;
    public boolean visible, modal;
    public ObjectList clock;
    
    public Dialog(String title, MenuItem ok, MenuItem cancel, boolean modal) {
        this.title = title;
        this.okItem = ok;
        this.cancelItem = cancel;
        this.modal = modal;
        visible = true;
        token = ChunkManager.randomIndex(10);
    }
}
