/*
 * Stores a short state with a text and a kind, and answers whether state equals one fixed code.
 * Each predicate returns true for exactly one of 0, 1, 2, 3, 5 or 7, so states 4 and 6 match none.
 */
package game.net.handler;

public final class ActionState
{
    private short code;
    public short state;
    public short kind;
    public String text;

    /**
     * text is set to the argument after its empty default, so a null argument leaves text null;
     * kind stays 0.
     */
    public ActionState(final int n, final String text, final byte b) {
        this.state = 0;
        this.kind = 0;
        this.text = "";
        this.code = (short)n;
        this.text = text;
        this.state = (short)b;
    }

    public final boolean isIdle() {
        if (this.state == 0) {
            return true;
        }
        return false;
    }

    public final boolean isWaiting() {
        if (this.state == 1) {
            return true;
        }
        return false;
    }

    public final boolean isRunning() {
        if (this.state == 2) {
            return true;
        }
        return false;
    }

    public final boolean isDone() {
        if (this.state == 3) {
            return true;
        }
        return false;
    }

    public final boolean isFailed() {
        if (this.state == 5) {
            return true;
        }
        return false;
    }

    public final boolean isClosed() {
        if (this.state == 7) {
            return true;
        }
        return false;
    }
}
