/*
 * Tests the My Works screen, which lists the image files kept in a folder named after the app on
 * external storage, and the preview dialog opened from a grid item: share through the
 * FileProvider, set as wallpaper, a live-wallpaper attempt on a deleted file, and delete. Each
 * test gets new external storage from Robolectric, so the folder starts empty. The WallpaperStand
 * shadow keeps the last bitmap given to setBitmap in a static field for the asserts.
 * forgetProviderRoots is package-private and HomeTest calls it too.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alnonix.nametattoo.artphotoeditor.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Works (SavedGalleryActivity): the saved images and the preview dialog's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWorksTest.WallpaperStand.class)
public class MyWorksTest {

    /** Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class, so it can't load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperStand {
        /**
         * Static so the test can read what the activity set; it keeps its value from one test to
         * the next.
         */
        static Bitmap system;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            system = bitmap;
        }
    }

    /**
     * Named after the app's name string, under this test's external storage.
     */
    private static File works() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private static SavedGalleryActivity open(Intent intent) {
        // A null intent still starts the screen; the looper is idled so any work it posts runs.
        SavedGalleryActivity activity = Robolectric.buildActivity(SavedGalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(View view) {
        // Each click is followed by an idle, so dialogs it opens or closes are current at once.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, which must be a support
        // AlertDialog or the cast throws.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * FileProvider keeps the roots of the first test that used it; Robolectric gives each test new
     * folders. Each test that goes through the provider calls this first, whatever the run order.
     */
    static void forgetProviderRoots() throws Exception {
        // Reflection reads FileProvider's private static cache of roots; clearing it makes the
        // next call rebuild roots under this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        SavedGalleryActivity activity = open(null);
        // With no saved images the empty view shows, the grid is hidden and the toolbar has no
        // title.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodtaa).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.saved_ll).getVisibility());
        assertTrue(TextUtils.isEmpty(((Toolbar) activity.findViewById(R.id.toolbar_top)).getTitle()));
    }

    @Test
    public void savedImagesShowInTwoColumnsAndTheDialogSetsSharesAndDeletes() throws Exception {
        works().mkdirs();
        for (int i = 1; i <= 2; i++) {
            // Widths 20 and 40 later tell which file the preview showed.
            ImageIO.write(new BufferedImage(20 * i, 10, BufferedImage.TYPE_INT_RGB), "png", new File(works(), i + ".png"));
        }
        SavedGalleryActivity activity = open(null);
        RecyclerView grid = activity.findViewById(R.id.saved_ll);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The grid has two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, activity.findViewById(R.id.nodtaa).getVisibility());

        forgetProviderRoots();
        // The second grid item; which file that is depends on the screen's ordering, so the file
        // is worked out from the shared URI.
        click(grid.getChildAt(1));
        Dialog preview = ShadowDialog.getLatestDialog();
        click(preview.findViewById(R.id.share));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share intent must grant read access to the URI it sends.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI's last segment names the file in the works folder.
        File shown = new File(works(), stream.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Bytes read through the provider must equal the file on disk.
            assertArrayEquals(Files.readAllBytes(shown.toPath()), IOUtils.toByteArray(in));
        }

        click(preview.findViewById(R.id.set_wallpaper));
        confirm();
        // 1.png was written 20 wide and 2.png 40 wide, so the wallpaper's width must match the
        // file the preview showed.
        assertEquals(shown.getName().equals("1.png") ? 20 : 40, WallpaperStand.system.getWidth());

        // Live wallpaper of a file gone since the dialog opened: the wait dialog closes and says so.
        assertTrue(shown.delete());
        click(preview.findViewById(R.id.set_wallpaper));
        // The negative button of the choice dialog picks the live-wallpaper path for the deleted
        // file.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Polls for up to about ten seconds, because the failure is reported from background work.
        for (int i = 0; i < 500 && !"Something Went Wrong. Please Try Again Later.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Something Went Wrong. Please Try Again Later.", ShadowToast.getTextOfLatestToast());
        // The latest dialog, the wait dialog, must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(preview.findViewById(R.id.delete));
        confirm();
        assertFalse(shown.exists());
        // After deleting, the screen finishes and starts itself again; that intent is read back
        // next.
        assertTrue(activity.isFinishing());
        // Opened with the intent the screen started, the rebuilt grid must list the one file left.
        SavedGalleryActivity rebuilt = open(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ((RecyclerView) rebuilt.findViewById(R.id.saved_ll)).getAdapter().getItemCount());
    }
}
