/*
 * Exercises two helpers on their own, without opening the editor. The first test crops a solid
 * bitmap to a circle and checks the copy's format, size and centre pixel. The second test builds
 * ParticleAdapter rows in a bare activity and checks each row's label, check state and image.
 */
package com.alnonix.nametattoo.artphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnonix.nametattoo.artphotoeditor.Utils.CircleCropper;
import com.alnonix.nametattoo.artphotoeditor.adapter.ParticleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The public helpers: CircleCropper and ParticleAdapter. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /** Robolectric's legacy canvas ignores clipPath, so the transparent corners can't be seen here. */
    @Test
    public void cropToCircleGivesANewAlphaBitmapWithTheCentreKept() {
        // RGB_565 is used as input so the check below shows that the output is converted to
        // ARGB_8888.
        Bitmap square = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
        square.eraseColor(0xFF3366CC);
        Bitmap circle = CircleCropper.cropToCircle(square);
        assertNotSame(square, circle);
        assertEquals(Bitmap.Config.ARGB_8888, circle.getConfig());
        assertEquals(40, circle.getWidth());
        assertEquals(30, circle.getHeight());
        // The centre (20, 15) is compared with the source's own pixel, not with the constant,
        // because RGB_565 keeps only 5 or 6 bits per channel and the stored colour can differ from
        // 0xFF3366CC.
        assertEquals(square.getPixel(20, 15), circle.getPixel(20, 15));
    }

    @Test
    public void particleAdapterGivesNineRowsWithTheGivenOneChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] images = {R.drawable.e1, R.drawable.e2, R.drawable.e3, R.drawable.e4, R.drawable.e5,
                R.drawable.e6, R.drawable.e7, R.drawable.e8, R.drawable.e9};
        // The label array holds only nulls, yet the rows read "Particle 1" to "Particle 9", so the
        // labels come from the position; 4 selects the fifth row as checked.
        ParticleAdapter adapter = new ParticleAdapter(activity, R.layout.listitem, new CharSequence[9], null, 4);
        assertEquals(9, adapter.getCount());
        for (int i = 0; i < 9; i++) {
            // A null convertView makes the adapter inflate a fresh row each time.
            View row = adapter.getView(i, null, new FrameLayout(activity));
            CheckedTextView name = row.findViewById(R.id.check);
            assertEquals("Particle " + (i + 1), name.getText().toString());
            assertEquals(i == 4, name.isChecked());
            // Row i must show image e(i + 1), matched through the resource id the drawable was
            // created from.
            assertEquals(images[i], shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
    }
}
