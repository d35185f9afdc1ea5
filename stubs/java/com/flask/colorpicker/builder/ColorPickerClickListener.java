// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves:
// the positive button's listener, handed the picked colour (allColors holds just that one).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
