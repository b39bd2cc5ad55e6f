/*
 * Byte size and short origin, with next linking blocks into a chain.
 */
package unnamed;

public final class Block {
    public byte width;
    public byte height;
    public short originX = (short) 0;
    public short originY = (short) 0;
    public Block next;
}
