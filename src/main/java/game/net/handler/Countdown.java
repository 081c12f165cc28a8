/*
 * Tracks one timed entry with its owner, code, text and an expiry time in milliseconds, and
 * formats a count of seconds for display. How expiresAt is set depends on mode.
 */
package game.net.handler;

public final class Countdown {

    public String text;
    public short ownerId;
    public short code;
    public boolean expired;
    public long expiresAt;
    public byte mode;

    public Countdown(short npcId, short code, long ms, String name, byte mode) {
        // Except in mode 0, ms is multiplied by 1000 and added to the current time; for example,
        // ms 30 expires 30000 ms from now.
        expiresAt = System.currentTimeMillis() + (ms * 1000);
        text = name;
        this.ownerId = npcId;
        this.code = code;
        this.mode = mode;
        // Mode 0 takes ms as the absolute expiry time.
        if (this.mode == 0) {
            expiresAt = ms;
        }
    }

    /**
     * 3725 gives hrs 1 and min2 2, so "1:2"; 125 gives "2:5"; 45 gives "45". No field is
     * zero-padded.
     */
    public static String format(int second) {
        int sec = second % 60;
        int min = second / 60;
        int min2 = min % 60;
        int hrs = min / 60;
        if (hrs > 0) {
            return hrs + ":" + min2;
        } else if (min2 > 0) {
            return min2 + ":" + sec;
        } else if (sec < 0) {
            return "0:" + sec;
        } else {
            return String.valueOf(sec);
        }
    }
}
