/*
 * Stores three short coordinates, taking the constructor arguments as x, y, z, plus type and
 * subtype bytes.
 */
package game.net.handler;

public final class Vector3
{
    public short z;
    public short x;
    public short y;
    public byte type;
    public byte subtype;

    public Vector3(final int n, final int n2, final int n3) {
        this.subtype = 0;
        this.z = (short)n3;
        this.x = (short)n;
        this.y = (short)n2;
    }
}
