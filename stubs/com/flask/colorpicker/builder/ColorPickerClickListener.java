package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the QuadFlask colour picker library (not served by any registry): the dialog's
 * positive button hands over the chosen colour.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
