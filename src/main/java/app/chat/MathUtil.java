package app.chat;

import game.net.handler.Sprite;
import java.util.Vector;

/** Integer trigonometry in degrees (results scaled by 1024), directions and text helpers. */
public final class MathUtil {
    /** sin of 0..90 degrees, times 1024. */
    private static final short[] SIN = new short[91];

    static {
        for (int a = 0; a <= 90; a++) {
            SIN[a] = (short) (Math.sin(Math.toRadians(a)) * 1024 + 0.5);
        }
    }

    /** The angle brought into 0..359. */
    public static int normalizeAngle(int angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    public static int sin(int angle) {
        angle = normalizeAngle(angle);
        if (angle <= 90) {
            return SIN[angle];
        }
        if (angle <= 180) {
            return SIN[180 - angle];
        }
        return angle <= 270 ? -SIN[angle - 180] : -SIN[360 - angle];
    }

    public static int cos(int angle) {
        return sin(angle + 90);
    }

    /** The angle (0..359) of the vector (dx, dy), so that cos and sin of it point along it. */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int a = 0;
        // the first angle whose tangent reaches ay/ax
        while (a < 90 && (long) SIN[a] * ax < (long) SIN[90 - a] * ay) {
            a++;
        }
        if (dx >= 0) {
            return dy >= 0 ? a : normalizeAngle(-a);
        }
        return dy >= 0 ? 180 - a : 180 + a;
    }

    /** The facing from one sprite towards another: 0 down, 1 up, 2 left, 3 right. */
    public static short directionTo(Sprite from, Sprite to) {
        int dx = to.x - from.x;
        int dy = to.y - from.y;
        if (Math.abs(dx) >= Math.abs(dy)) {
            return (short) (dx > 0 ? 3 : 2);
        }
        return (short) (dy < 0 ? 1 : 0);
    }

    /** A number with its sign, "+5" or "-5". */
    public static String formatSigned(int n) {
        return n > 0 ? "+" + n : String.valueOf(n);
    }

    /** text with every placeholder replaced by value. */
    public static String format(String text, String placeholder, String value) {
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(placeholder, from)) >= 0) {
            sb.append(text.substring(from, at)).append(value);
            from = at + placeholder.length();
        }
        return sb.append(text.substring(from)).toString();
    }

    /** The parts of text between the separators. */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int from = 0;
        int at;
        while ((at = text.indexOf(separator, from)) >= 0) {
            parts.addElement(text.substring(from, at));
            from = at + separator.length();
        }
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
