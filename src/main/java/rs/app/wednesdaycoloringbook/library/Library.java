package rs.app.wednesdaycoloringbook.library;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import rs.app.wednesdaycoloringbook.util.Vector_2D;

/**
 * Holds the coloring screen's state beyond one view: the loaded page, the selected colour and
 * the fill steps made on the page.
 */
public class Library {

    /**
     * Made on first use and kept for the process, so it outlives the coloring screen's fragments
     * and views.
     */
    private static Library instance;

    /** The fill steps in order: where each fill was started (as ColoringView keeps it) and its colour. */
    public final List<Pair<Vector_2D, Integer>> vectorArray = new ArrayList<>();

    private Bitmap bitmap;
    /**
     * Red until another colour is picked.
     */
    private int selectedColor = Color.RED;

    private Library() {}

    public static Library getInstance() {
        if (instance == null) {
            instance = new Library();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** A newly loaded page starts with no fill steps. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        vectorArray.clear();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /** Drops the newest fill step and returns the steps that make the page as it was before it. */
    public List<Pair<Vector_2D, Integer>> getLastVectorArray() {
        if (!vectorArray.isEmpty()) {
            vectorArray.remove(vectorArray.size() - 1);
        }
        // This is the live list, not a copy. A caller that fills while walking it must copy it
        // first.
        return vectorArray;
    }
}
