/*
 * Checks helpers directly on small hand-made data under Robolectric. It covers flood fill on a
 * walled 5 x 3 grid, trimming a bitmap to its drawn pixels and whitening light pixels. It also
 * checks the column count for several screen qualifiers.
 */
package rs.app.wednesdaycoloringbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.app.wednesdaycoloringbook.fragment.ColoringMain;
import rs.app.wednesdaycoloringbook.util.FloodFill;
import rs.app.wednesdaycoloringbook.util.Utils;
import rs.app.wednesdaycoloringbook.util.Vector_2D;

/** The rules that the coloring and home screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A 5 x 3 page whose column 2 is a wall: returns the pixels after a fill of 7 from start. */
    private static int[] fillWalledPage(Vector_2D start) {
        // Row-major, 1 marks a fillable pixel; the zeros at indexes 2, 7 and 12 are column 2 of
        // each row.
        byte[] isUnfilled = {1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1};
        int[] pixels = new int[15];
        // Start point, mask, output pixels, width 5, height 3 and the fill value 7.
        FloodFill.advanced_fill(start, isUnfilled, pixels, 5, 3, 7);
        return pixels;
    }

    @Test
    public void floodFillStaysInItsRegionSkipsFilledPixelsAndReachesTheBorder() {
        // From (1, 1) the fill covers columns 0 and 1 of every row, from (4, 2) columns 3 and 4,
        // and starting on the wall at (2, 1) fills nothing.
        assertArrayEquals(new int[]{7, 7, 0, 0, 0, 7, 7, 0, 0, 0, 7, 7, 0, 0, 0}, fillWalledPage(new Vector_2D(1, 1)));
        assertArrayEquals(new int[]{0, 0, 0, 7, 7, 0, 0, 0, 7, 7, 0, 0, 0, 7, 7}, fillWalledPage(new Vector_2D(4, 2)));
        assertArrayEquals(new int[15], fillWalledPage(new Vector_2D(2, 1)));
    }

    @Test
    public void trimmingKeepsEveryPixelOfTheBoxDownToOnePixel() {
        // Red at (2, 3) and blue at (6, 5) bound a box 6 - 2 + 1 = 5 wide and 5 - 3 + 1 = 3 high,
        // so they must land at (0, 0) and (4, 2).
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(2, 3, Color.RED);
        bitmap.setPixel(6, 5, Color.BLUE);
        Bitmap trimmed = ColoringMain.createTrimmedBitmap(bitmap);
        assertEquals(5, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        assertEquals(Color.BLUE, trimmed.getPixel(4, 2));

        Bitmap corner = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // A lone pixel in the last column and row checks that the right and bottom edges are
        // inclusive.
        corner.setPixel(9, 7, Color.GREEN);
        trimmed = ColoringMain.createTrimmedBitmap(corner);
        assertEquals(1, trimmed.getWidth());
        assertEquals(1, trimmed.getHeight());
        assertEquals(Color.GREEN, trimmed.getPixel(0, 0));
    }

    @Test
    public void lightPixelsAboveTheThresholdBecomeTheBackground() {
        // The expected output pins the cut: one channel at 0x8D (141) makes a pixel white, while
        // 0x8C (140) in all three does not, and black is kept.
        int[] pixels = {0xFF8C8C8C, 0xFF8D0000, 0xFF00008D, Color.BLACK};
        Bitmap source = Bitmap.createBitmap(pixels, 4, 1, Bitmap.Config.ARGB_8888);
        Bitmap result = Utils.replaceColorInBitmap(source, Color.WHITE);
        int[] out = new int[4];
        result.getPixels(out, 0, 4, 0, 0, 4, 1);
        assertArrayEquals(new int[]{0xFF8C8C8C, Color.WHITE, Color.WHITE, Color.BLACK}, out);
        // The source must stay unchanged, so the result has to be a separate bitmap.
        assertEquals(0xFF8D0000, source.getPixel(1, 0));
    }

    private static int columns(String qualifiers, int base) {
        // setQualifiers changes the configuration that the application context then reports.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        return Utils.calculateNumberOfColumns(base, context);
    }

    @Test
    public void columnsFollowScreenSizeAndOrientation() {
        // Normal screens give 2 in portrait and 3 in landscape for base 2, while small portrait
        // gives 1 for both bases.
        assertEquals(1, columns("small-port", 2));
        assertEquals(1, columns("small-port", 1));
        assertEquals(2, columns("normal-port", 2));
        assertEquals(3, columns("large-port", 2));
        assertEquals(6, columns("xlarge-land", 2));
        assertEquals(3, columns("normal-land", 2));
    }
}
