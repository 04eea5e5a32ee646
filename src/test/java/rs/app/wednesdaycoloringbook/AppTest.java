/*
 * Base for the Robolectric tests, which start MainActivity as the system does and use it as a user
 * would. Before each test it registers Picasso's provider and takes the activity through create,
 * start and resume. waitFor advances the main looper while Picasso's threads load images. tapPage,
 * openPage and loadedPage get to a loaded coloring screen, and touch, drag and tap send made-up
 * MotionEvents straight to a view.
 */
package rs.app.wednesdaycoloringbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import rs.app.wednesdaycoloringbook.util.ColoringView;

/** Starts MainActivity as the host does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Picasso.get() takes its context from the provider it stores, which Robolectric doesn't
        // start on its own, so the provider is set up before anything loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Lets the main looper and Picasso's threads run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms looper time make up the 10 s limit; the real 10 ms sleep gives
        // Picasso's background threads time to decode.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected void tapPage(int position) {
        RecyclerView grid = shown().requireView().findViewById(R.id.recyclerView2);
        // findViewHolderForAdapterPosition gives null for a cell that isn't laid out, so only
        // cells already on screen can be tapped.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap commits a fragment transaction, and commits run later on the main looper, so
        // idling shows the new screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first page on the home screen and waits until the coloring screen shows it. */
    protected ColoringView openPage() throws InterruptedException {
        tapPage(0);
        return loadedPage();
    }

    protected ColoringView loadedPage() throws InterruptedException {
        ColoringView view = activity.findViewById(R.id.coloringView);
        // A width above 0 means the view has been laid out, which the view needs before it can fit
        // the page to its size.
        waitFor(() -> view.getVisibility() == View.VISIBLE && view.getWidth() > 0);
        // Gives posted main-looper work 100 ms more before the test reads or touches the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and one pointer is at (x, y).
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag from (x1, y) to (x2, y) in steps of 5 px. */
    protected static void drag(View view, float x1, float x2, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y);
        // Moves come at x1, x1 + 5 and so on while they stay at or below x2; from 60 to 180 that
        // makes 25 moves.
        for (float x = x1; x <= x2; x += 5) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y);
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
