package rs.app.wednesdaycoloringbook.util;

import android.graphics.Color;

public final class Coloring_Utils {
    private Coloring_Utils() {}

    /**
     * @param color - the selected colour
     * @return - the colour button's gradient: a darker and a lighter shade of color
     */
    public static int[] colorSelectionButtonBackgroundGradient(int color) {
        // 70% of each channel, so 200 becomes 140. Color.rgb makes the result opaque whatever
        // color's alpha is.
        int darker = Color.rgb(Color.red(color) * 7 / 10, Color.green(color) * 7 / 10, Color.blue(color) * 7 / 10);
        // Moves each channel 40% of the way to 255, so 100 becomes 100 + 155 * 4 / 10 = 162.
        int lighter = Color.rgb(Color.red(color) + (255 - Color.red(color)) * 4 / 10,
                Color.green(color) + (255 - Color.green(color)) * 4 / 10,
                Color.blue(color) + (255 - Color.blue(color)) * 4 / 10);
        return new int[]{darker, lighter};
    }
}
