/*
 * Mutable pair of integer coordinates; the constructor with no arguments gives (0, 0).
 */
package unnamed;

public final class Point {

    public int x = 0;
    public int y = 0;

    public Point() {
        this(0, 0);
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
