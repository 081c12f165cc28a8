package app.chat;

import com.code.main.MainCanvas;

/** Loads, on its own thread, the missile icon that ChunkManager.getIcon asked for. */
public final class IconRequest implements Runnable {
    /** The icon to load, or -1 for none. */
    public int pendingIndex = -1;

    public void run() {
        while (true) {
            int index = this.pendingIndex;
            if (index != -1) {
                ChunkManager.icons[index] = MainCanvas.loadImage("/icon/" + index + ".png");
                this.pendingIndex = -1;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
