package app.scene;

/**
 * Holder of integer bounds and settings whose active flag starts false.
 */
public final class Rect
{

    public int minX;
    public int minY;
    public int size;
    public int level;
    public int kind;
    public int mode;
    public int depth;
    public int extent;
    public int maxY;
    public boolean active;

    public Rect()
    {
        active = false;
    }
}
