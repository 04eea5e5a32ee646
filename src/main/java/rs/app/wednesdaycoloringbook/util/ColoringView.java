package rs.app.wednesdaycoloringbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rs.app.wednesdaycoloringbook.fragment.ColoringMain;
import rs.app.wednesdaycoloringbook.library.Library;

/**
 * Shows the coloring page and colours it by touch, in the mode that ColoringMain's flags set:
 * fill (draw_b), free-hand drawing or erasing (draw_c, eraserMode) and zoom (zoom_b).
 * Fills change the page's pixels; free-hand strokes lie on a layer of their own above them, so
 * the eraser never takes the page's lines.
 */
public class ColoringView extends View {

    /**
     * Static, so it is shared by every ColoringView and kept when the view is recreated.
     */
    public static boolean modified = false;
    /**
     * While true, fills only replay steps and are not recorded again.
     */
    public static boolean delete = false;
    public static boolean eraserMode = false;

    /** Fill steps are kept in 1/STEP_UNITS of the page, so they land on the same spot when the page is scaled anew. */
    private static final int STEP_UNITS = 10000;

    /** The free-hand and erasing strokes, oldest first, in page pixels. */
    public final List<Pair<Path, Paint>> mPaths = new ArrayList<>();

    private final Matrix matrix = new Matrix();
    private Bitmap page, strokes;
    private Canvas strokeCanvas;
    private int[] cleanPixels, pixels;
    private int pageLeft, pageTop;
    private int paintColor;
    private int strokeWidth;
    private float lastX, lastY, lastSpan;

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintColor = Library.getInstance().getSelectedColor();
        // 10 px until a width is stored under "stroke".
        strokeWidth = context.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("stroke", 10);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintStrokeWidth(int width) {
        strokeWidth = width;
    }

    /**
     * Scales the page to fit the view, turns its light pixels into one fillable white and lays
     * the fill steps already made on it (after recreation) on it again.
     */
    public void setBitmap(Bitmap bitmap) {
        // Fits the page inside the view and keeps its shape. A 1000x800 page in a 400x600 view
        // scales by min(0.4, 0.75) = 0.4 to 400x320.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        // Math.max keeps each side at least 1 px, because createScaledBitmap throws on a 0 size,
        // for example before layout.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        page = Utils.replaceColorInBitmap(scaled, Color.WHITE);
        int width = page.getWidth(), height = page.getHeight();
        cleanPixels = new int[width * height];
        // cleanPixels is taken after the whitening, so every replay in color() starts from the
        // same fillable page.
        page.getPixels(cleanPixels, 0, width, 0, 0, width, height);
        strokes = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokes);
        // Strokes are in the old page's pixels, so they go with it. Only fill steps are scaled and
        // replayed.
        mPaths.clear();
        // Centres the page. A 320 px high page in a 600 px view gets (600 - 320) / 2 = 140 px
        // above it.
        pageLeft = (getWidth() - width) / 2;
        pageTop = (getHeight() - height) / 2;
        // setTranslate replaces the whole matrix, so any zoom from before is dropped.
        matrix.setTranslate(pageLeft, pageTop);
        // Replayed steps count as work, so a recreated page still reads as modified.
        modified = !Library.getInstance().vectorArray.isEmpty();
        // Must be set before color(), or each replayed fill would be added to vectorArray again.
        delete = true;
        color(Library.getInstance().vectorArray);
    }

    /** Puts the page back to the clean page with the given fill steps made on it. */
    public void color(List<Pair<Vector_2D, Integer>> state) {
        // A clone, so cleanPixels stays clean for the next replay.
        pixels = cleanPixels.clone();
        int width = page.getWidth(), height = page.getHeight();
        // Walks a copy, because state may be vectorArray itself. A recorded fill would add to it
        // mid-loop and throw ConcurrentModificationException.
        for (Pair<Vector_2D, Integer> step : new ArrayList<>(state)) {
            fill(new Vector_2D(step.first.x * width / STEP_UNITS, step.first.y * height / STEP_UNITS), step.second);
        }
        // From here on, taps record their steps again.
        delete = false;
        // The pixels are written to the bitmap once, after all the steps.
        page.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    /** Fills the pixels of the start pixel's colour that are joined to it; records the step unless delete is set. */
    private void fill(Vector_2D start, int colour) {
        int width = page.getWidth();
        // start must lie in the page. onTouchEvent checks the bounds, and replayed steps map into
        // 0..width-1.
        int target = pixels[start.y * width + start.x];
        // Filling a region with its own colour would change nothing, so no step is recorded.
        if (target == colour) return;
        // The mask marks every pixel of the target colour, joined to start or not.
        byte[] isUnfilled = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            isUnfilled[i] = (byte) (pixels[i] == target ? 1 : 0);
        }
        FloodFill.advanced_fill(start, isUnfilled, pixels, width, page.getHeight(), colour);
        if (!delete) {
            // Stores the pixel's centre in STEP_UNITS. On a 400 px wide page, x = 0 gives 10000 /
            // 800 = 12, and color() maps 12 * 400 / 10000 back to 0. x = 399 gives 9987, which
            // maps back to 399, or to 599 on a 600 px page.
            Library.getInstance().vectorArray.add(new Pair<>(new Vector_2D((2 * start.x + 1) * STEP_UNITS / (2 * width),
                    (2 * start.y + 1) * STEP_UNITS / (2 * page.getHeight())), colour));
            changed();
        }
    }

    private void changed() {
        modified = true;
        // Shows the undo button as soon as there is something to undo.
        ColoringMain.back.setVisibility(View.VISIBLE);
    }

    /**
     * Takes back the newest free-hand stroke. Drawn pixels can't be lifted off the layer one
     * stroke at a time, so the layer is cleared and the rest redrawn. An empty list leaves a clear
     * layer.
     */
    public void undo() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
        }
        strokes.eraseColor(Color.TRANSPARENT);
        for (Pair<Path, Paint> stroke : mPaths) {
            strokeCanvas.drawPath(stroke.first, stroke.second);
        }
        delete = false;
        invalidate();
    }

    /** The coloured page, where the view shows it unzoomed, on a transparent bitmap of the view's size. */
    public Bitmap saveSignature() {
        // Outside the page stays transparent. Pixel (x, y) here is the view's pixel (x, y) with no
        // zoom.
        Bitmap signature = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signature);
        canvas.drawBitmap(page, pageLeft, pageTop, null);
        canvas.drawBitmap(strokes, pageLeft, pageTop, null);
        return signature;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page == null) return;
        canvas.save();
        // The same matrix is inverted in onTouchEvent, so drawing and touches agree under any
        // zoom.
        canvas.concat(matrix);
        canvas.drawBitmap(page, 0, 0, null);
        canvas.drawBitmap(strokes, 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches before a page is set are not consumed.
        if (page == null) return false;
        if (ColoringMain.zoom_b) {
            zoom(event);
        } else {
            // Touch points are in view pixels. The inverse matrix turns them into page pixels
            // under any zoom or offset.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // Drawing takes every action and any point. Parts of a stroke outside the page fall
            // off the page-sized layer.
            if (ColoringMain.draw_c) {
                draw(event.getActionMasked(), point[0], point[1]);
            } else if (ColoringMain.draw_b && event.getActionMasked() == MotionEvent.ACTION_UP
                    && point[0] >= 0 && point[1] >= 0 && point[0] < page.getWidth() && point[1] < page.getHeight()) {
                // Reached only on a lift inside the page, so a drag in fill mode fills once and a
                // tap outside does nothing.
                fill(new Vector_2D((int) point[0], (int) point[1]), paintColor);
                // fill() changes only pixels, and this copies them to the shown bitmap.
                page.setPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
            }
        }
        invalidate();
        // Every event is consumed, so the gesture's later events keep coming here.
        return true;
    }

    /** A drag draws a stroke in the paint colour and width, or in eraser mode clears the strokes under it. */
    private void draw(int action, float x, float y) {
        // Each down makes its own Paint with the width and colour of that moment, so later changes
        // leave older strokes as they were.
        if (action == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(paintColor);
            if (eraserMode) {
                // CLEAR makes the path's pixels transparent on the stroke layer, so the page below
                // shows again.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            Path path = new Path();
            path.moveTo(x, y);
            mPaths.add(new Pair<>(path, paint));
        } else if (mPaths.isEmpty()) {
            // A move or up with no stroke begun has nothing to extend.
            return;
        }
        Pair<Path, Paint> stroke = mPaths.get(mPaths.size() - 1);
        if (action == MotionEvent.ACTION_MOVE) {
            stroke.first.lineTo(x, y);
            strokeCanvas.drawPath(stroke.first, stroke.second);
        } else if (action == MotionEvent.ACTION_UP) {
            // A stroke marks the page modified only once it is finished.
            changed();
        }
    }

    /** A pinch scales the page around the fingers' middle and a one-finger drag moves it. */
    private void zoom(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            // The distance between the first two fingers. Its ratio to lastSpan is the scale step,
            // so a span going from 40 px to 120 px scales by 3.
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // Only moves scale. The event that brings the second finger down just records the
            // starting span.
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan,
                        (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastSpan = span;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // One-finger moves pan by the step since the last event.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        }
        // When the first finger of two lifts, the other one goes on with the drag.
        int pointer = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Kept on every event, down included, so the first move pans from where the finger went
        // down.
        lastX = event.getX(pointer);
        lastY = event.getY(pointer);
    }
}
