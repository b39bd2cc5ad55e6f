/*
 * Mutable pair of short offsets, filled by Level.toScreenPoint.
 */
package unnamed;

public final class Point {
    public short offsetX = (short) 0;
    public short offsetY = (short) 0;
}
