package unnamed;

/**
 * An offset moving towards its target by its speed on each step; Level.drawLevel steps it.
 */
public final class Tween {
    public short x;
    public short y;
    public short targetX;
    public short targetY;
    public short speedX;
    public short speedY;
}
