/*
 * Builds the rows of a checkable particle list, where each row shows a drawable beside a checked
 * text name. ArrayAdapter takes the row count from the objects given to the constructor. getView,
 * however, takes each picture from drawableIds, or from the nine built-in drawables when
 * drawableIds is null, and takes each name from its own nine-entry list. Only the row at
 * checkedIndex is drawn checked.
 */
package com.alnonix.nametattoo.artphotoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.alnonix.nametattoo.artphotoeditor.R;

public class ParticleAdapter extends ArrayAdapter {
    /**
     * The position whose row is drawn checked. Only the constructor sets it.
     */
    private int checkedIndex = 0;
    private int[] drawableIds = null;
    private int particleDrawables[] = new int[]
            {
                    R.drawable.e1, R.drawable.e2, R.drawable.e3, R.drawable.e4, R.drawable.e5, R.drawable.e6, R.drawable.e7, R.drawable.e8, R.drawable.e9};
    private String particleNames[] = new String[]
            {
                    "Particle 1", "Particle 2", "Particle 3", "Particle 4",
                    "Particle 5", "Particle 6", "Particle 7", "Particle 8", "Particle 9"};

    public ParticleAdapter(Context context, int textViewResourceId, CharSequence[] objects, int[] drawableIds, int checkedIndex) {
        super(context, textViewResourceId, objects);

        this.checkedIndex = checkedIndex;
        this.drawableIds = drawableIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no check mark
        // carries over from an earlier row. getContext() must be an Activity for this cast to
        // work.
        View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listitem, parent, false);
        // If the image lookup fails, for example at a position past the end of drawableIds, the
        // exception is printed and the row keeps the layout's own image.
        try {
            // The built-in images stand in only when the caller gave no ids of its own.
            if (this.drawableIds == null)
                this.drawableIds = this.particleDrawables;
            ((ImageView) v.findViewById(R.id.image)).setImageResource(this.drawableIds[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CheckedTextView textView = (CheckedTextView) v.findViewById(R.id.check);
        // The text is taken from particleNames by position, not from the objects given to the
        // constructor.
        textView.setText(this.particleNames[position]);

        // Only sets the check and never clears it, which is enough because each row here is newly
        // inflated.
        if (position == this.checkedIndex)
            textView.setChecked(true);

        return v;
    }
}
