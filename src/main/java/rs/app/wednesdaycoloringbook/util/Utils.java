package rs.app.wednesdaycoloringbook.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

public final class Utils {
    private Utils() {}

    /**
     * The purpose of this method is to adapt the required number of
     * the image columns of the GridView dynamically based on the
     * device's screen properties (size, current orientation)
     *
     * @param base_cols - base number of columns
     * @param context - the current context
     * @return - the number of columns
     */
    public static int calculateNumberOfColumns(int base_cols, Context context) {
        String screenSize = getScreenSizeCategory(context);

        switch (screenSize) {
            case "small": {
                // Small screens drop one column but never below one.
                base_cols = (base_cols == 1) ? base_cols: base_cols-1; break;
            } case "large": {
                base_cols++; break;
            } case "xlarge": {
                base_cols+=2; break;
            } case "normal":
            default: {
                break;
            }
        }

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape multiplies by 1.5 and truncates, so 3 columns become 4 and 2 become 3;
            // this is applied after the size adjustment.
            base_cols = (int) (base_cols * 1.5);
        }

        return base_cols;
    }

    /**
     * Returns category of screen size
     *
     * @param context - the current context
     * @return - the category of screen size
     */
    private static String getScreenSizeCategory(Context context) {
        // Only the size bits of screenLayout are compared; a size outside these four gives
        // "undefined", which the caller treats like "normal".
        switch (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: {
                return "small";
            }
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                return "normal";
            }
            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                return "large";
            }
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                return "xlarge";
            }
        }
        return "undefined";
    }

    /**
     * Performs view.removeOnGlobalLayoutListener operation
     *
     * @param view - the view to remove the listener from
     * @param layoutListener - the listener to remove from the view's ViewTreeObserver
     */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Given a rasterized picture, colours every light pixel (any colour channel above 140)
     * with the colour given
     *
     * @param source_bitmap - the source bitmap
     * @param bg_colour - the background colour
     * @return - a new bitmap with light pixels replaced with bg_colour
     */
    public static Bitmap replaceColorInBitmap(Bitmap source_bitmap, int bg_colour) {

        int page_length = source_bitmap.getWidth() * source_bitmap.getHeight();
        int[] bitmap_pixels = new int[page_length];

        source_bitmap.getPixels(bitmap_pixels, 0, source_bitmap.getWidth(), 0, 0,
                source_bitmap.getWidth(), source_bitmap.getHeight());

        for (int pixel_index = 0; pixel_index < page_length; pixel_index++) {

            // Red, green and blue are tested separately and alpha is ignored; one channel above
            // 140 is enough, so a pure red 0xFFFF0000 pixel is replaced too.
            if ((((bitmap_pixels[pixel_index] >> 16) & 0xFF) > 140) ||
                    (((bitmap_pixels[pixel_index] >> 8) & 0xFF) > 140) ||
                    ((bitmap_pixels[pixel_index] & 0xFF) > 140))
                bitmap_pixels[pixel_index] = bg_colour;
        }

        // The result is always a new ARGB_8888 bitmap and source_bitmap is left unchanged.
        Bitmap destination_bitmap = Bitmap.createBitmap(source_bitmap.getWidth(),
                source_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        destination_bitmap.setPixels(bitmap_pixels, 0, source_bitmap.getWidth(), 0, 0,
                source_bitmap.getWidth(), source_bitmap.getHeight());

        return destination_bitmap;
    }

    public static <T> T verifyNotNull(T instance) {
        if (instance == null) throw new NullPointerException();
        return instance;
    }
}
