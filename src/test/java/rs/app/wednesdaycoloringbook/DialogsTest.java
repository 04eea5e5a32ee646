/*
 * Drives MainActivity's three dialogs through Robolectric: the one-time info dialog, the
 * stroke-width dialog and the colour-picker dialog. Each is checked for what OK and Cancel change.
 * Every test first opens a coloring page with openPage. Results are read back from the page bitmap
 * via saveSignature, from shared preferences or from Library's selected colour. The helpers press,
 * openStrokeDialog and pick click a control and then idle the main looper, so queued work runs
 * before the asserts.
 */
package rs.app.wednesdaycoloringbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import rs.app.wednesdaycoloringbook.dialog.StrokeSelectorDialog;
import rs.app.wednesdaycoloringbook.library.Library;
import rs.app.wednesdaycoloringbook.util.ColoringView;
import rs.app.wednesdaycoloringbook.util.Coloring_Utils;

public class DialogsTest extends AppTest {

    /**
     * Clicks a button of the newest dialog and runs pending main-looper work, so listeners posted
     * by the click finish before the caller asserts; the newest dialog must be an AlertDialog or
     * the cast throws.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theInfoDialogShowsOnceEver() throws InterruptedException {
        openPage();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.info_title), shadowOf(info).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(info.isShowing());

        // After going back and opening a page again, the latest dialog is still the same object,
        // so no second info dialog was made.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        openPage();
        assertSame(info, ShadowDialog.getLatestDialog());

        // A freshly built activity acts as a relaunch; the test expects the dismissal to be
        // remembered beyond one activity instance.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPage();
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    /**
     * Idling after the click lets the dialog fragment's transaction commit, so findFragmentByTag
     * can find it under the tag StrokeSelectorDialog.
     */
    private SeekBar openStrokeDialog() {
        activity.findViewById(R.id.stroke).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StrokeSelectorDialog dialog = (StrokeSelectorDialog) activity.getSupportFragmentManager().findFragmentByTag("StrokeSelectorDialog");
        return dialog.requireDialog().findViewById(R.id.strokeSeekBar);
    }

    @Test
    public void theStrokeDialogSetsTheWidthOnOkOnly() throws InterruptedException {
        ColoringView view = openPage();
        SeekBar bar = openStrokeDialog();
        // 10 is the width expected before any choice, the same default passed to getInt further
        // down.
        assertEquals(10, bar.getProgress());
        bar.setProgress(30);
        // The value label follows the bar at once, before OK is pressed.
        assertEquals("30", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.strokeValue)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);

        activity.findViewById(R.id.draw_canvas).performClick();
        float cy = view.getHeight() / 2f;
        // A horizontal stroke from x 60 to 180 at height cy with width 30 reaches about 15 pixels
        // from its centre line, so a pixel 13 below is painted and one 18 below is not.
        drag(view, 60, 180, cy);
        int colour = Library.getInstance().getSelectedColor();
        assertEquals(colour, view.saveSignature().getPixel(120, (int) cy + 13));
        assertNotEquals(colour, view.saveSignature().getPixel(120, (int) cy + 18));

        bar = openStrokeDialog();
        // Reopening shows the saved width 30, not the default.
        assertEquals(30, bar.getProgress());
        bar.setProgress(50);
        // Cancel after moving to 50 keeps 30 in the preference and in the next stroke: 18 below
        // the centre of a line at cy + 60 (cy + 78) stays unpainted.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(30, activity.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("stroke", 10));
        drag(view, 60, 180, cy + 60);
        assertNotEquals(colour, view.saveSignature().getPixel(120, (int) cy + 78));
    }

    /** Opens the colour picker and touches its cell in the given column and row. */
    private ColorPickerView pick(int column, int row) {
        activity.findViewById(R.id.colorPickerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        ColorPickerView picker = (ColorPickerView) custom.getChildAt(0);
        // The picker must open at the colour already selected in Library.
        assertEquals(Library.getInstance().getSelectedColor(), picker.getSelectedColor());
        // Cells are width / 12 wide and square, so the picker is expected at density 12; (index +
        // 0.5) * cell hits a cell's centre, e.g. column 4 of a 240-pixel picker lands at x 90.
        float cell = picker.getWidth() / 12f;
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (column + 0.5f) * cell, (row + 0.5f) * cell, 0);
        picker.dispatchTouchEvent(touch);
        return picker;
    }

    @Test
    public void aPickedColourIsUsedAndShownOnOkOnly() throws InterruptedException {
        ColoringView view = openPage();
        int picked = pick(4, 5).getSelectedColor();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(picked, Library.getInstance().getSelectedColor());
        GradientDrawable button = (GradientDrawable) activity.findViewById(R.id.colorPickerButton).getBackground();
        // The colour button's gradient must be rebuilt from the picked colour.
        assertArrayEquals(Coloring_Utils.colorSelectionButtonBackgroundGradient(picked), button.getColors());
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(picked, view.saveSignature().getPixel(view.getWidth() / 2, view.getHeight() / 2));

        // Column 8 row 2 must give a different colour, or the Cancel check below would prove
        // nothing.
        assertNotEquals(picked, pick(8, 2).getSelectedColor());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(picked, Library.getInstance().getSelectedColor());

        // Picking a colour while erasing switches to drawing, so the next stroke paints.
        activity.findViewById(R.id.eraser).performClick();
        int other = pick(8, 2).getSelectedColor();
        press(AlertDialog.BUTTON_POSITIVE);
        drag(view, 60, 180, view.getHeight() / 2f);
        // x 120 lies on the stroke from 60 to 180, so it must carry the newly picked colour.
        assertEquals(other, view.saveSignature().getPixel(120, view.getHeight() / 2));
    }
}
