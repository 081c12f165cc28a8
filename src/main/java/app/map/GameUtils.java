/*
 * Gathers global settings switches, the purchase tables and thin wrappers over platform calls for
 * resources, garbage collection and the clock. The two purchase arrays are parallel: the label at
 * index i belongs to the product code at index i, so both must keep the same length and order.
 */
package app.map;

import app.chat.MathUtil;
import com.code.main.GameMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

public final class GameUtils {
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = false;
    public static boolean vibrateEnabled = false;
    public static boolean paused = false;
    public static boolean debugMode = false;
    /** Button captions one pixel higher. */
    public static boolean textShiftUp = false;
    /** Empty input fields show their label as a hint. */
    public static boolean showHints = true;

    public static final String[] productCodes;

    static {
        new RandomSource();
        productCodes = new String[]{"nlgem10", "nlgem30", "nlgem70", "nlgem180", "nlgem380", "nlgem800"};
    }

    public static String[] productLabels = new String[]{"Nạp 25 lượng", "Nạp 85 lượng", "Nạp 150 lượng", "Nạp 350 lượng", "Nạp 1,100 lượng", "Nạp 2,500 lượng"};

    public static String identity(String value) {
        return value;
    }

    public static void reserve() {}

    public static void logError() {
        System.err.println("resource load failed");
    }

    /**
     * Returns null when opening the file throws, so callers must check for null before reading.
     */
    public static DataInputStream openFile(String path) {
        try {
            return new DataInputStream(GameMidlet.openFile(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Milliseconds since the epoch; MessageReader compares two of these to choose between a
     * timeout and a disconnect report.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Always builds four rows of eight zeros, whatever the two arguments are.
     */
    public static int[][] newGrid(int dateMonth, int dateDay) {
        int[][] days = new int[4][];
        for (int i = 0; i < days.length; i++) {
            days[i] = new int[8];
        }
        return days;
    }

    /**
     * Splits on colons by delegating to MathUtil.split, so how empty fields come back depends on
     * that method.
     */
    public static String[] splitLine(String line) {
        return MathUtil.split(line, ":");
    }

    public static boolean isDemo() {
        return false;
    }

    public static boolean isNetworkReady() {
        return false;
    }

    public static void onPause() {}

    public static void onResume() {}

    public static boolean isSupported() {
        return false;
    }

    public static void onDestroy() {}

    /**
     * Looks the path up through the String class via Class.getResourceAsStream, which returns null
     * when no resource matches.
     */
    public static InputStream openResource(String path) {
        return "".getClass().getResourceAsStream(path);
    }
}
