/*
 * The controls are built in onCreate, on first show, so the target view and listener only need to
 * be set before OK is tapped. The colour field is the only state that changes while the dialog is
 * open: swatch taps write it and OK reads it. The target view is never touched here, only passed
 * back so the listener knows which view to restyle.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alnonix.nametattoo.artphotoeditor.R;

/**
 * Dialog where the user types a text and picks its font and colour. OK hands them, with the target
 * view, to the TextStyleListener.
 */
public class TextEditorDialog extends Dialog {

    public interface TextStyleListener {
        void onTextStyleApplied(View view, String text, Typeface font, int color);
    }

    private View targetView;
    private TextStyleListener textStyleListener;
    /**
     * Starts white and changes only when a swatch is tapped.
     */
    private int color = Color.WHITE;

    public TextEditorDialog(Activity activity) {
        super(activity);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setTextStyleListener(TextStyleListener textStyleListener) {
        this.textStyleListener = textStyleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses a window feature once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.text_editor_dialog);
        final EditText input = (EditText) findViewById(R.id.text_editor_input);
        final RadioGroup fonts = (RadioGroup) findViewById(R.id.text_editor_fonts);
        final ViewGroup colors = (ViewGroup) findViewById(R.id.text_editor_colors);

        // The picked swatch is fully shown, the others faded.
        for (int i = 0; i < colors.getChildCount(); i++) {
            final View swatch = colors.getChildAt(i);
            swatch.setAlpha(i == 0 ? 1f : 0.4f);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swatch's background must be a ColorDrawable, so the layout alone sets
                    // the palette, and the picked colour is read from it.
                    color = ((ColorDrawable) v.getBackground()).getColor();
                    for (int j = 0; j < colors.getChildCount(); j++) {
                        // Only the tapped swatch, compared by reference, is shown at full alpha.
                        colors.getChildAt(j).setAlpha(colors.getChildAt(j) == v ? 1f : 0.4f);
                    }
                }
            });
        }

        findViewById(R.id.text_editor_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Typeface font;
                // No checked button gives -1, which falls through to the default typeface.
                int checked = fonts.getCheckedRadioButtonId();
                if (checked == R.id.text_editor_font_serif) {
                    font = Typeface.SERIF;
                } else if (checked == R.id.text_editor_font_mono) {
                    font = Typeface.MONOSPACE;
                } else if (checked == R.id.text_editor_font_art) {
                    // the font the editor uses for its own messages
                    font = Typeface.createFromAsset(getContext().getAssets(), "font (28).ttf");
                } else {
                    font = Typeface.DEFAULT;
                }
                // Closed before the callback; the text is still read from the EditText afterwards.
                dismiss();
                // With no listener, OK only closes the dialog.
                if (textStyleListener != null) {
                    textStyleListener.onTextStyleApplied(targetView, input.getText().toString(), font, color);
                }
            }
        });

        findViewById(R.id.text_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
