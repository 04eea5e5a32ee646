package rs.app.wednesdaycoloringbook.util;

/**
 * Class for representing 2-dimensional coordinates.  All coordinates use integer representation
 * since it is assumed vectors are representing pixel coordinates.
 */
public class Vector_2D implements Comparable<Vector_2D> {

    public static final Vector_2D ZERO = new Vector_2D(0, 0);
    public final int x;
    public final int y;

    public Vector_2D(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @return Sum of vectors given
     */
    public static Vector_2D add(Vector_2D u, Vector_2D v) {
        return new Vector_2D(u.x + v.x, u.y + v.y);
    }

    /**
     * @return Difference of vectors given
     */
    public static Vector_2D subtract(Vector_2D u, Vector_2D v) {
        return new Vector_2D(u.x - v.x, u.y - v.y);
    }

    /**
     * Compares two coordinates, first by y and then by x
     */
    @Override
    public int compareTo(Vector_2D comparisonVector) {
        // Ordering by y first sorts coordinates row by row, the same order as row-major pixel
        // indices. Subtraction can overflow for values far apart, which pixel coordinates stay
        // well clear of.
        return (comparisonVector.y != y) ?
                y - comparisonVector.y : x - comparisonVector.x;
    }

    @Override
    public boolean equals(Object comparisonObject) {
        if (this == comparisonObject) return true;
        if (!(comparisonObject instanceof Vector_2D)) return false;
        Vector_2D it = (Vector_2D) comparisonObject;
        return x == it.x && y == it.y; }

    @Override
    public int hashCode() { return x * 29 + y;}

    /**
     * @return Euclidean norm of current vector
     */
    public double norm() { return Math.sqrt(x * x + y * y);}
}
