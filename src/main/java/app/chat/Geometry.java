/*
 * Integer distances between points or sprites, and random integers in ranges, all drawn from one
 * shared Random.
 */
package app.chat;

import game.net.handler.Sprite;
import java.util.Random;

/** Integer distances and random numbers. */
public final class Geometry {
    private static final Random random = new Random();

    public static int distance(int x1, int y1, int x2, int y2) {
        // The differences are widened to long so their squares cannot overflow int; the root is
        // truncated, e.g. (0,0) to (3,4) gives 5.
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static int distance(Sprite a, Sprite b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /** 0 .. n-1. */
    public static int randomBelow(int n) {
        // nextInt rejects bounds of zero or below, so those give 0.
        return n <= 0 ? 0 : random.nextInt(n);
    }

    /** from .. to-1. */
    public static int randomRange(int from, int to) {
        return from + randomBelow(to - from);
    }

    /** -n .. n. */
    public static int randomOffset(int n) {
        // For n = 2, randomBelow(5) gives 0..4, minus 2 gives -2..2.
        return randomBelow(2 * n + 1) - n;
    }
}
