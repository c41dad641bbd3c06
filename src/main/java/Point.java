// A point on the screen
public final class Point {
    /**
     * Public and mutable; the constructor stores both values unchecked.
     */
    public int x;

    public int y;

    public Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
