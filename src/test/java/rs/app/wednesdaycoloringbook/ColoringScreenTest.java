/*
 * Checks the coloring screen end to end through AppTest's helpers. The tests cover loading with a
 * progress bar, fills that survive recreation, flood-fill extent and step-by-step undo, and the
 * mode reset on a new page. They also cover canvas strokes and the eraser, pinch zoom, saving and
 * denied permissions, and returning to the list when a page fails to load. They read the shared
 * static state directly: ColoringView.modified, ColoringMain.back and the Library singleton.
 */
package rs.app.wednesdaycoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import rs.app.wednesdaycoloringbook.fragment.ColoringMain;
import rs.app.wednesdaycoloringbook.fragment.PageFragment;
import rs.app.wednesdaycoloringbook.library.Library;
import rs.app.wednesdaycoloringbook.util.ColoringView;

public class ColoringScreenTest extends AppTest {

    private int pixel(ColoringView view, float x, float y) {
        // saveSignature lays out the page as the view shows it unzoomed, so x and y are view
        // coordinates.
        return view.saveSignature().getPixel((int) x, (int) y);
    }

    private File[] saved() {
        // listFiles gives null while the folder doesn't exist, which happens before the first
        // save, so that counts as no files.
        File[] files = new File(activity.getExternalFilesDir("Pictures"), "Coloring Book").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void thePageLoadsWithProgressThenTools() throws InterruptedException {
        // The cells' loads are let finish and dropped from the cache, so the page is loaded anew.
        RecyclerView grid = activity.findViewById(R.id.recyclerView2);
        waitFor(() -> ((ImageView) grid.getChildAt(0)).getDrawable() != null && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
        MainActivity.links.forEach(link -> Picasso.get().invalidate(link));
        tapPage(0);
        View progress = activity.findViewById(R.id.progressBar);
        // The page loads on Picasso's threads, so right after the tap only the progress bar shows,
        // and the tools are hidden until the load finishes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.zoom).getVisibility());
        ColoringView view = loadedPage();
        assertEquals(View.GONE, progress.getVisibility());
        for (int id : new int[]{R.id.draw, R.id.draw_canvas, R.id.eraser, R.id.zoom, R.id.stroke, R.id.colorPickerButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
        assertEquals(Color.WHITE, pixel(view, view.getWidth() / 2f, view.getHeight() / 2f));
        view.setPaintColor(Color.RED);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);

        // Switching to landscape and recreating gives the page a new scale, so the fill has to be
        // found again from its stored step, not from old pixels.
        RuntimeEnvironment.setQualifiers("+land");
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown() instanceof ColoringMain);
        ColoringView recreated = activity.findViewById(R.id.coloringView);
        // The fill step is kept as a fraction of the page. A tap at x 150 on a 300 px page is
        // stored as (2·150+1)·10000/600 = 5001, which on a 400 px page lands at 5001·400/10000 =
        // 200, the middle again.
        assertEquals(Color.RED, pixel(recreated, recreated.getWidth() / 2f, recreated.getHeight() / 2f));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void aFillTakesExactlyTheTappedRegionAndUndoTakesItBackStepByStep() throws InterruptedException {
        ColoringView view = openPage();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // The page is fitted to the view's width and centred vertically, so this is 3 px below its
        // top edge, in a region that isn't joined to the centre.
        float outsideY = (view.getHeight() - view.getWidth()) / 2f + 3;
        Bitmap clean = view.saveSignature();
        view.setPaintColor(Color.RED);
        tap(view, cx, cy);
        Bitmap filled = view.saveSignature();
        // Every changed pixel was white and is now red, so the fill took only pixels of the tapped
        // colour.
        for (int x = 0; x < clean.getWidth(); x++) {
            for (int y = 0; y < clean.getHeight(); y++) {
                if (filled.getPixel(x, y) != clean.getPixel(x, y)) {
                    assertEquals(Color.WHITE, clean.getPixel(x, y));
                    assertEquals(Color.RED, filled.getPixel(x, y));
                }
            }
        }
        assertEquals(Color.RED, filled.getPixel((int) cx, (int) cy));
        // The corner region is still white, so the fill stopped at the page's lines.
        assertEquals(Color.WHITE, filled.getPixel(3, (int) outsideY));
        assertTrue(ColoringView.modified);
        assertEquals(View.VISIBLE, ColoringMain.back.getVisibility());

        view.setPaintColor(Color.BLUE);
        tap(view, 3, outsideY);
        // The first undo takes back only the newer blue fill; the red one stays.
        ColoringMain.back.performClick();
        assertEquals(Color.RED, pixel(view, cx, cy));
        assertEquals(Color.WHITE, pixel(view, 3, outsideY));
        ColoringMain.back.performClick();
        // After the second undo the page matches the clean one pixel for pixel.
        assertTrue(view.saveSignature().sameAs(clean));
    }

    @Test
    public void aNewPageStartsInFillModeWhateverToolWasUsedBefore() throws InterruptedException {
        openPage();
        // Leaves the page in zoom mode. If the next page kept that mode, the tap below would zoom
        // instead of fill, and the red check would fail.
        activity.findViewById(R.id.zoom).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ColoringView view = openPage();
        view.setPaintColor(Color.RED);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(Color.RED, pixel(view, view.getWidth() / 2f, view.getHeight() / 2f));
    }

    /** Draws a stroke across the page's middle in canvas mode; returns the page as it was before. */
    private Bitmap strokeAcross(ColoringView view) {
        Bitmap clean = view.saveSignature();
        activity.findViewById(R.id.draw_canvas).performClick();
        // The drag runs from x 60 to 180 along the page's middle row.
        drag(view, 60, 180, view.getHeight() / 2f);
        return clean;
    }

    @Test
    public void aCanvasStrokeColoursAlongTheDragAtItsWidthAndUndoRemovesIt() throws InterruptedException {
        ColoringView view = openPage();
        strokeAcross(view);
        float cy = view.getHeight() / 2f;
        int colour = Library.getInstance().getSelectedColor();
        // With no width saved in the preferences the stroke is 10 px, reaching 5 px either side of
        // the row, so 3 px off takes the colour and 8 px off doesn't.
        assertEquals(colour, pixel(view, 120, cy + 3));
        assertNotEquals(colour, pixel(view, 120, cy + 8));
        assertEquals(1, view.mPaths.size());
        ColoringMain.back.performClick();
        // Undo clears the stroke layer and redraws it without the last stroke, so the white page
        // below shows again.
        assertEquals(Color.WHITE, pixel(view, 120, cy));
    }

    @Test
    public void theEraserRemovesStrokesUnderItsDragButNotThePageLines() throws InterruptedException {
        ColoringView view = openPage();
        Bitmap clean = strokeAcross(view);
        int cy = view.getHeight() / 2;
        activity.findViewById(R.id.eraser).performClick();
        // The eraser runs from 40 to 200, past the stroke's ends and its 5 px round caps at 55 and
        // 185. The whole row then matches the clean page, so the stroke is gone and the page's
        // lines are kept.
        drag(view, 40, 200, cy);
        Bitmap erased = view.saveSignature();
        for (int x = 0; x < view.getWidth(); x++) {
            assertEquals(clean.getPixel(x, cy), erased.getPixel(x, cy));
        }
    }

    @Test
    public void aPinchScalesThePageAndATapThenColoursNothing() throws InterruptedException {
        ColoringView view = openPage();
        activity.findViewById(R.id.zoom).performClick();
        Bitmap before = view.saveSignature();
        // drawn goes through onDraw and so includes the zoom matrix, unlike saveSignature; the two
        // are compared separately.
        Bitmap shownBefore = drawn(view);
        float cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        touch(view, MotionEvent.ACTION_DOWN, 140, cy);
        // The second finger goes down at index 1, so the span is 40 px between x 140 and 180.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 140, 180, cy));
        // The span grows to 120 px, so the page scales by 120/40 = 3 around the fingers' middle at
        // x 160.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, ids, 100, 220, cy));
        // Index 1 lifts, so finger 0 carries on with the drag from its own position.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100, 220, cy));
        touch(view, MotionEvent.ACTION_UP, 100, cy);
        assertFalse(drawn(view).sameAs(shownBefore));
        tap(view, view.getWidth() / 2f, cy);
        // A tap in zoom mode only moves the view and fills nothing, so the page is unchanged.
        assertTrue(view.saveSignature().sameAs(before));
    }

    private static MotionEvent twoFingers(int action, MotionEvent.PointerProperties[] ids, float x0, float x1, float y) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[1].x = x1;
        at[0].y = at[1].y = y;
        // Two pointers with x and y precision of 1 and no meta state, buttons or flags.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void saveWritesTheCroppedPageOnlyWhenModifiedAndReturns() throws InterruptedException {
        ColoringView view = openPage();
        shadowOf(activity).clickMenuItem(R.id.save);
        // An unchanged page is not written.
        assertEquals(0, saved().length);

        view.setPaintColor(Color.GREEN);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        shadowOf(activity).clickMenuItem(R.id.save);
        // Runs pending main-looper work before the saved files are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, saved().length);
        Bitmap png = BitmapFactory.decodeFile(saved()[0].getPath());
        // The saved file is the page cropped to a square with the side of the view's shorter edge.
        int side = Math.min(view.getWidth(), view.getHeight());
        assertEquals(side, png.getWidth());
        assertEquals(side, png.getHeight());
        assertEquals(Color.GREEN, png.getPixel(side / 2, side / 2));
        // The corner lies outside the filled region, so it stays white.
        assertEquals(Color.WHITE, png.getPixel(0, 0));
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        // After saving, the screen goes back to the page list.
        assertTrue(shown() instanceof PageFragment);
    }

    @Test
    public void belowApi33ADeniedStoragePermissionWritesNothing() throws InterruptedException {
        ColoringView view = openPage();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // SDK_INT is lowered only after the page has loaded, so only the save takes the path for
        // versions below 33, which asks for storage permissions.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        shadowOf(activity).clickMenuItem(R.id.save);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The denial goes to the activity, which passes it on to ColoringMain, the fragment shown.
        activity.onRequestPermissionsResult(requestCode, ColoringMain.storage_permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("All or some permissions denied...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
        assertTrue(shown() instanceof ColoringMain);
    }

    @Test
    public void aPageThatFailsToLoadReturnsToTheList() throws InterruptedException {
        Bundle data = new Bundle();
        // No asset has this name, so Picasso's load fails.
        data.putString("params", "file:///android_asset/pages/missing.png");
        ColoringMain fragment = new ColoringMain();
        fragment.setArguments(data);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
        // The failed load has to bring the list back within waitFor's limit.
        waitFor(() -> shown() instanceof PageFragment);
    }
}
