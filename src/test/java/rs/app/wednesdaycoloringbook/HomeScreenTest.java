/*
 * Tests MainActivity's home screen: the page grid and its refresh, the More pages, opening and
 * leaving a coloring page, the gallery menu item and showADS. grid reads the RecyclerView of
 * whichever fragment is shown at the time, so it serves both the home and the More fragment.
 */
package rs.app.wednesdaycoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ads.InterstitialAd;
import rs.app.wednesdaycoloringbook.fragment.ColoringMain;
import rs.app.wednesdaycoloringbook.fragment.Gallery;
import rs.app.wednesdaycoloringbook.fragment.MoreImageFragment;
import rs.app.wednesdaycoloringbook.fragment.PageFragment;

public class HomeScreenTest extends AppTest {

    private RecyclerView grid() {
        return shown().requireView().findViewById(R.id.recyclerView2);
    }

    @Test
    public void startsOnTheShuffledPagesAndRefreshReshuffles() {
        assertEquals("Wednesday Coloring Book", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(3, grid().getAdapter().getItemCount());
        assertTrue(MainActivity.links.contains("file:///android_asset/pages/circle.png"));

        SwipeRefreshLayout refresh = shown().requireView().findViewById(R.id.swipeToRefresh);
        // The listener is read from SwipeRefreshLayout's private mListener field, so onRefresh can
        // be called without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        List<String> before = new ArrayList<>(MainActivity.links);
        // A shuffle can give back the same order by chance, so refresh is retried up to 30 times
        // until the list differs.
        for (int i = 0; i < 30 && before.equals(MainActivity.links); i++) {
            listener.onRefresh();
        }
        assertNotEquals(before, MainActivity.links);
        assertEquals(3, grid().getAdapter().getItemCount());

        // Recreating the activity, as on rotation, must leave one fragment rather than a second
        // copy stacked on the restored one.
        activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void moreShowsTheMorePagesUnlessPremium() {
        shown().requireView().findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof MoreImageFragment);
        assertEquals(2, grid().getAdapter().getItemCount());

        // With premium stored as 1, a newly built activity must hide the More button.
        activity.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).edit().putInt("premium", 1).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, shown().requireView().findViewById(R.id.more).getVisibility());
    }

    @Test
    public void aTappedPageOpensTheColoringScreenAndUpAndBackReturn() throws InterruptedException {
        openPage();
        assertTrue(shown() instanceof ColoringMain);
        // The Up button (android.R.id.home) and the back key must each lead back to PageFragment.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof PageFragment);

        openPage();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof PageFragment);
    }

    @Test
    public void theGalleryItemOpensTheGallery() throws Exception {
        File dir = new File(activity.getExternalFilesDir("Pictures"), "Coloring Book");
        dir.mkdirs();
        // The test expects any file in the folder, even an empty one, to let the gallery open
        // instead of showing the empty toast.
        new File(dir, "picture.png").createNewFile();
        shadowOf(activity).clickMenuItem(R.id.gallery);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof Gallery);
    }

    @Test
    public void showAdsReachesTheAdStandIn() {
        // Compares with the count taken before the call, since the static counter may already hold
        // counts from other tests.
        int shown = InterstitialAd.shown;
        activity.showADS();
        assertEquals(shown + 1, InterstitialAd.shown);
    }
}
