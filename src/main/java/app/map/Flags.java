/*
 * Global boolean switches that any code can read or change.
 */
package app.map;

public final class Flags {
    public static boolean active = false;
    public static boolean connected = false;
    public static boolean showDebug;
}
