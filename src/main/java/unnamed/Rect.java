package unnamed;

/**
 * A box given by its left, top, width and height. Its right and bottom edges lie at x + width and
 * y + height, and the edges belong to the box.
 */
public final class Rect {
    public short x;
    public short y;
    public short width;
    public short height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }

    public final boolean contains(int x, int y) {
        return x >= this.x && x <= this.x + this.width && y >= this.y && y <= this.y + this.height;
    }

    /**
     * The inside without its edge.
     */
    public final boolean containsInner(int x, int y) {
        return x > this.x && x < this.x + this.width && y > this.y && y < this.y + this.height;
    }

    /**
     * The other box reaches from x to x + width and from y to y + height, edges included, so a
     * caller passes its sizes minus one for a box of width pixels.
     */
    public final boolean intersects(int x, int y, int width, int height) {
        return x <= this.x + this.width && x + width >= this.x && y <= this.y + this.height && y + height >= this.y;
    }
}
