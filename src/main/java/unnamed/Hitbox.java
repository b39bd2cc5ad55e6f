/*
 * Holds a type code and a rectangle given as left, top, width and height.
 */
package unnamed;

public final class Hitbox {
    public short type;
    public int left;
    public int top;
    public int width;
    public int height;
}
