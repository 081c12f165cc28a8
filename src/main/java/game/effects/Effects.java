package game.effects;

import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import javax.microedition.lcdui.Image;

/**
 * An animation from effect image id played once at (x, y). Image id is "/effect/id.png", a strip
 * of square frames stacked from the top; frameTable[id] lists the frames in play order.
 */
public final class Effects extends Actor {
    private static final int COUNT = 132;
    private static Image[] images = new Image[COUNT];
    private static boolean[] tried = new boolean[COUNT];
    public static int[][] frameTable = new int[COUNT][];

    static {
        for (int id = 0; id < COUNT; id++) {
            frameTable[id] = new int[] { 0 };
        }
    }

    private int id;
    private int step;
    private int hold;
    private int wait;

    public Effects(int x, int y, int id) {
        this(x, y, id, 0);
    }

    /** Each frame is shown hold + 1 updates. */
    public Effects(int x, int y, int id, int hold) {
        this.x = (short) x;
        this.y = (short) y;
        this.id = id;
        this.hold = hold;
    }

    /** Plays animation id once at (x, y). */
    public static void spawnEffect(int x, int y, int id) {
        game.net.handler.Effects.add(new Effects(x, y, id));
    }

    /** The strip of id, loaded on first use; null if there is none. */
    public static Image getImage(int id) {
        if (id < 0 || id >= COUNT) {
            return null;
        }
        if (!tried[id]) {
            tried[id] = true;
            Image image = images[id] = MainCanvas.loadImage("/effect/" + id + ".png");
            if (image != null) {
                frameTable[id] = new int[Math.max(1, image.getHeight() / image.getWidth())];
                for (int i = 0; i < frameTable[id].length; i++) {
                    frameTable[id][i] = i;
                }
            }
        }
        return images[id];
    }

    public static int getFrameWidth(int id) {
        Image image = getImage(id);
        return image == null ? 0 : image.getWidth();
    }

    public static int getFrameHeight(int id) {
        Image image = getImage(id);
        return image == null ? 0 : image.getHeight() / getFrameCount(id);
    }

    /** At least 1. */
    public static int getFrameCount(int id) {
        getImage(id);
        return id < 0 || id >= COUNT ? 1 : frameTable[id].length;
    }

    public void update() {
        if (++this.wait > this.hold) {
            this.wait = 0;
            if (++this.step >= getFrameCount(this.id)) {
                this.step = getFrameCount(this.id) - 1;
                this.finished = true;
            }
        }
    }

    public void render(Painter g) {
        Image image = getImage(this.id);
        if (image != null) {
            int h = getFrameHeight(this.id);
            g.drawRegion(image, 0, frameTable[this.id][this.step] * h, image.getWidth(), h, 0, this.x, this.y, 3);
        }
    }
}
