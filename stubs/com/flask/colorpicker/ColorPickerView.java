/*
 * Small working replacement for the colour-picker library, which no registry here serves:
 * a grid of colours computed from hue (columns) and lightness (rows) at the given density,
 * with a strip below it that shows the selected colour. A touch selects the colour under it.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** The colour of a cell: its column gives the hue, its row the lightness, light to dark. */
    private int colorAt(int column, int row) {
        return ColorUtils.HSLToColor(new float[]{column * 360f / density, 1f, (density - row) / (density + 1f)});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width + width / density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        for (int column = 0; column < density; column++) {
            for (int row = 0; row < density; row++) {
                paint.setColor(colorAt(column, row));
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, density * cell, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getWidth() / density;
        int column = (int) (event.getX() / cell);
        int row = (int) (event.getY() / cell);
        if (column >= 0 && column < density && row >= 0 && row < density) {
            setSelectedColor(colorAt(column, row));
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
