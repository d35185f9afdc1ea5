/*
 * Builds a 60×40 gradient photo, saves it as a PNG in the cache folder and opens the editor on its
 * file URI. It then checks that the editor shows the photo unchanged, and that the filter strip
 * holds six thumbnails whose first one shows the app icon. Tapping a thumbnail changes the photo,
 * the first thumbnail restores it, and each filter is applied to the unfiltered photo rather than
 * on top of the previous filter. The main looper is idled after setup and after the filter tap, so
 * that posted work has run before views are read.
 */
package com.alnonix.nametattoo.artphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alnonix.nametattoo.artphotoeditor.Activity.GalleryActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

// Instrumenting the Activity package makes GalleryActivity2's System.loadLibrary a no-op.
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    @Test
    public void filterThumbnailsEachApplyToTheUnfilteredPhoto() throws Exception {
        // Every pixel gets a different colour so any filter shows up in the comparison; for
        // example (10, 5) becomes rgb(40, 30, 120), and the largest values, 59·4 = 236 and 39·6 =
        // 234, stay below 255.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, Color.rgb(x * 4, y * 6, 120));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so decoding the file gives back
            // exactly these pixels, which the check on the template relies on.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A stored (empty) tattoo list, so the editor does not fetch one.
        RuntimeEnvironment.getApplication().getSharedPreferences("moretattoos", Context.MODE_PRIVATE)
                .edit().putString("store", "[]").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity2.class);
        intent.putExtra("uri", Uri.fromFile(file).toString());
        // setup() runs the create, start and resume steps; the idle call after it runs main-thread
        // work the editor posted, so the image is in place before it is read.
        GalleryActivity2 activity = Robolectric.buildActivity(GalleryActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photoView = activity.findViewById(R.id.galleryimage);
        int[] template = pixels(photoView);
        // The editor must show the decoded photo pixel for pixel before any filter is applied;
        // this array becomes the reference for every later check.
        assertArrayEquals(pixels(photo), template);

        activity.findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = activity.findViewById(R.id.thumbnails);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // A RecyclerView only creates child views after measure and layout, and 3000 by 300 pixels
        // is wide enough for all six rows to be laid out at once.
        strip.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 3000, 300);
        assertEquals(6, strip.getChildCount());
        ImageView[] thumbs = new ImageView[6];
        for (int i = 0; i < 6; i++) {
            thumbs[i] = strip.getChildAt(i).findViewById(R.id.thumbnail);
        }
        Bitmap first = ((BitmapDrawable) thumbs[0].getDrawable()).getBitmap();
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.appicon);
        // Scaling the icon without bilinear filtering reproduces the thumbnail exactly, which
        // proves that the first entry shows the icon and not a filtered photo.
        assertArrayEquals(pixels(Bitmap.createScaledBitmap(icon, first.getWidth(), first.getHeight(), false)),
                pixels(first));

        // The thumbnail bound last takes its first tap too.
        thumbs[5].performClick();
        // Tapping the last thumbnail must alter the photo, so every thumbnail handles its tap.
        assertFalse(Arrays.equals(template, pixels(photoView)));
        thumbs[1].performClick();
        int[] afterFirst = pixels(photoView);
        assertFalse(Arrays.equals(template, afterFirst));
        thumbs[2].performClick();
        int[] afterSecond = pixels(photoView);
        assertFalse(Arrays.equals(template, afterSecond));
        // The two filters must give different results, or the later checks could pass by chance.
        assertFalse(Arrays.equals(afterFirst, afterSecond));
        thumbs[0].performClick();
        // Thumbnail 0 restores the exact template.
        assertArrayEquals(template, pixels(photoView));
        // The second filter alone on the template gives what it gave after the first one.
        thumbs[2].performClick();
        // Matching afterSecond shows that the earlier filter was discarded rather than stacked.
        assertArrayEquals(afterSecond, pixels(photoView));
    }

    /**
     * Throws ClassCastException if the view's drawable is not a BitmapDrawable.
     */
    private static int[] pixels(ImageView view) {
        return pixels(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /**
     * Pixels are read row by row with a stride equal to the width, so a 60×40 bitmap gives 2400
     * ints and (x, y) sits at index y·60 + x.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
