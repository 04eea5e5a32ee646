/* Part of the colour-picker replacement (see ColorPickerView). */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
