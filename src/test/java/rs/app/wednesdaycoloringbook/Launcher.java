/*
 * Builds MainActivity and lets its main looper and background threads run for a while. It then
 * prints the action-bar title and grid size and draws the decor view into a PNG.
 */
package rs.app.wednesdaycoloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs MainActivity under Robolectric as the host would, prints what
 * the screen shows and writes target/screenshot.png. Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Set up before the activity so Picasso is usable when the grid loads its pages.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 40 rounds of 50 ms looper time, 2 s in all, each with a 10 ms real sleep, give
        // background threads real time to post their results to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        RecyclerView grid = activity.findViewById(R.id.recyclerView2);
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Pages in the grid: " + grid.getAdapter().getItemCount());
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is resolved against the working directory, and the target folder must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
