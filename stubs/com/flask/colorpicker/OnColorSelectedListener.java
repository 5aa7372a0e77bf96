package com.flask.colorpicker;

/**
 * Stand-in for the QuadFlask colour picker library (com.github.QuadFlask:colorpicker, which no
 * registry serves): told of each colour touched on the wheel.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
