/*
 * Full-screen canvas that drives a fixed-rate game loop: run calls the subclass's updateGame,
 * repaints synchronously, then sleeps out the rest of the frame. Pointer events go to abstract
 * handlers with a source of 0. The constructor sets the shared painter scale, tile size, sound
 * clips and volumes.
 */
package app.map;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {

    public static byte tileSize;
    public static byte mode = 0;
    /** The frame time in 10 ms units: 4 gives 25 frames a second. */
    public static int frameTime = 4;
    private static boolean running;

    public GameCanvas() {
        setFullScreenMode(true);
        getWidth();
        getHeight();
        Painter.scale = 1;
        tileSize = 4;
        SoundManager.loadClips(7, 35);
        SoundManager.musicVolume = 0.6f;
        SoundManager.sfxVolume = 1.0f;
    }

    public final void pointerDragged(int x, int y) {
        handleDrag(x, y, 0);
    }

    public final void pointerPressed(int x, int y) {
        handlePress(x, y, 0);
    }

    public final void pointerReleased(int x, int y) {
        handleRelease(x, y, 0);
    }

    protected abstract void handleDrag(int x, int y, int src);

    protected abstract void handlePress(int x, int y, int src);

    protected abstract void handleRelease(int x, int y, int src);

    protected abstract void updateGame();

    public void run() {
        running = true;

        while (running) {
            long start = System.currentTimeMillis();
            try {
                // An exception from one update is swallowed, so the loop keeps going and the frame
                // is still painted.
                updateGame();
            } catch (Exception exc) {
            }

            repaint();
            // serviceRepaints waits until the pending paint is done, so drawing time counts toward
            // the elapsed frame time.
            serviceRepaints();

            // Frame delay is configured in units of 10 ms
            long elapsed = System.currentTimeMillis() - start;
            try {
                if (elapsed < frameTime * 10L) {
                    // With frameTime 4 the budget is 40 ms, so a frame that took 15 ms sleeps 25
                    // ms.
                    Thread.sleep(frameTime * 10L - elapsed);
                } else {
                    // An overrun frame still sleeps 1 ms, yielding to other threads.
                    Thread.sleep(1L);
                }
            } catch (InterruptedException exc) {
            }
        }
    }
}
