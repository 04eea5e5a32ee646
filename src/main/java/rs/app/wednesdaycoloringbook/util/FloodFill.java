package rs.app.wednesdaycoloringbook.util;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Performs the BFS flood-fill algorithm to fill a colouring page.
 */

public class FloodFill {

    private FloodFill() {}

    /**
     * Given a starting spot to begin the fill, an array indicating whether pixels are filled or
     * unfilled, and the pixel array of the page, the method performs the BFS flood-fill
     * algorithm to fill an area of the page with the given colour.
     *
     * @param start - the starting fill point
     * @param isUnfilled - non-zero if a pixel is unfilled, 0 otherwise
     * @param pagePixels - array of ARGB integers of the page, written with the fill colour
     * @param page_width - the width of the page
     * @param page_height - the height of the page
     * @param fill_colour - the colour to fill the area to
     */
    public static void advanced_fill (Vector_2D start, byte[] isUnfilled, int[] pagePixels,
                                      int page_width, int page_height, int fill_colour) {

        // Segments wait in a FIFO queue, so rows are processed breadth-first; every queued segment
        // is rechecked against isUnfilled when taken out, so duplicate or overlapping segments are
        // harmless.
        ArrayDeque<LineSegment> queue = new ArrayDeque<>();
        queue.add(new LineSegment(start));

        while (!queue.isEmpty()) {

            LineSegment currentLine = queue.remove();
            // Pixels are stored row-major, so pixel (x, row) lives at row * page_width + x; for
            // example x 3 on row 2 of a 10-wide page is index 23.
            int index = currentLine.row * page_width;

            // Only the first unfilled run found within startX..endX is extended leftwards; later
            // runs start where the earlier ones stopped.
            int currentXPos = currentLine.startX;

            // skip pixels of the segment that are already filled
            while (currentXPos <= currentLine.endX && isUnfilled[index + currentXPos] == 0) {
                currentXPos++;
            }

            // the whole segment is already filled
            if (currentXPos > currentLine.endX) continue;

            // extend the segment to the left over unfilled pixels
            while (currentXPos > 0 && isUnfilled[index+currentXPos-1] != 0) {
                currentXPos--;
            }

            // A parent segment may cover several separate unfilled runs in this row, and each one
            // is filled and propagated in turn.
            while (currentXPos <= currentLine.endX) {
                int endXPos = currentXPos;

                // Fill as many unfilled pixels to the right as we can
                while(endXPos < page_width - 1 && isUnfilled[index+endXPos+1] != 0) {
                    endXPos++;
                }

                // Clearing isUnfilled here, before queuing neighbours, is what stops the fill from
                // revisiting these pixels and looping forever.
                Arrays.fill(isUnfilled, index + currentXPos, index + endXPos + 1, (byte)0);
                Arrays.fill(pagePixels, index + currentXPos, index + endXPos + 1, fill_colour);

                // Queue the matching segments of the rows above and below
                if (currentLine.row > 0) queue.add(new LineSegment(currentXPos, endXPos, currentLine.row - 1));
                // The queued segment can extend past the parent's span; the row below or above
                // gets extended to its own limits when processed.
                if (currentLine.row < page_height - 1) queue.add(new LineSegment(currentXPos, endXPos, currentLine.row + 1));
                currentXPos = endXPos + 1;
                while (currentXPos <= currentLine.endX && isUnfilled[index+currentXPos] == 0) currentXPos++;
            }
        }
    }

    private static class LineSegment {

        final int startX;
        final int endX;
        final int row;

        LineSegment(int startX, int endX, int row) {
            this.startX = startX;
            this.endX = endX;
            this.row = row;
        }

        /**
         * The seed is a one-pixel segment; the left and right extension turns it into the full run
         * around the start point.
         */
        LineSegment(Vector_2D start) {
            this.startX = start.x;
            this.endX = startX;
            this.row = start.y;
        }
    }
}
