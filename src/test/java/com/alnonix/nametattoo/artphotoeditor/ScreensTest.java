/*
 * Covers three flows that share the static AppState and the app folder in external storage. First,
 * the editor's Done button opens the save screen, saving writes into My Works and the gallery
 * lists the result. Second, home and My Works both start the live-wallpaper preview for
 * MyWallpaperService, whose engine paints AppState.mainBitmap. Third, pressing back on home opens
 * the leaving screen. The helpers write PNGs, follow the next started activity and run one
 * edit-and-save round; the category lists are cleared after each test.
 */
package com.alnonix.nametattoo.artphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.alnonix.nametattoo.artphotoeditor.Activity.AlnonixActivity;
import com.alnonix.nametattoo.artphotoeditor.Activity.GalleryActivity2;
import com.alnonix.nametattoo.artphotoeditor.Activity.GallerySaveActivity;
import com.alnonix.nametattoo.artphotoeditor.Activity.MoreActivity;
import com.alnonix.nametattoo.artphotoeditor.Activity.SavedGalleryActivity;
import com.alnonix.nametattoo.artphotoeditor.Data.CategoryList;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.MyWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Live wallpaper, leaving screen, saving the edit into My Works. */
// Instrumenting the Activity package makes GalleryActivity2's System.loadLibrary a no-op.
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * AppState is static, so category lists set by one test are cleared here before they can stop
     * the editor fetching in another test.
     */
    @After
    public void reset() {
        AppState.setCategories(null);
        AppState.setMoreCategories(null);
    }

    /**
     * Saved works go to a folder named after the app_name string, and both the save check and the
     * My Works screen read from it.
     */
    private static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * Writes a 40×30 PNG of one colour; mkdirs creates the app folder the first time, and the file
     * is returned so callers can use it directly.
     */
    private static File writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Takes the intent the activity started, asserts its target class, then builds that activity
     * from the same intent so its extras carry over; it fails with a NullPointerException if
     * nothing was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the editor on a photo, presses Done and saves on the screen that opens. */
    private static void editAndSave(int color, String name) throws Exception {
        File photo = writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), color);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity2.class)
                .putExtra("uri", Uri.fromFile(photo).toString());
        GalleryActivity2 editor = Robolectric.buildActivity(GalleryActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.done).performClick();
        // The save screen is built from the intent the Done button started.
        GallerySaveActivity save = next(editor, GallerySaveActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.save_image)).getDrawable()).getBitmap();
        // The save screen shows the very bitmap stored in AppState, not a copy.
        assertSame(AppState.getEditedBitmap(), shown);
        View main = editor.findViewById(R.id.main_rl);
        // The saved edit takes its width from the editor's main layout.
        assertEquals(main.getWidth(), shown.getWidth());
        save.findViewById(R.id.save_button).performClick();
        assertEquals(save.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        save.onBackPressed();
        // Back on the save screen finishes it.
        assertTrue(save.isFinishing());
    }

    @Test
    public void doneShowsTheEditAndSavingAddsItToMyWorks() throws Exception {
        // Both category lists present, so the editor fetches no tattoo list.
        AppState.setCategories(new CategoryList());
        AppState.setMoreCategories(new CategoryList());
        // Two rounds with different colours and file names must give two distinct edited bitmaps
        // and two saved files.
        editAndSave(Color.RED, "red.png");
        Bitmap first = AppState.getEditedBitmap();
        editAndSave(Color.BLUE, "blue.png");
        assertNotSame(first, AppState.getEditedBitmap());
        File[] saved = appFolder().listFiles();
        // Exactly two files are in the folder, one for each save; listFiles returns null if the
        // folder was never created, which would fail here.
        assertEquals(2, saved.length);
        for (File file : saved) {
            // Each saved file decodes to the same width as the first edit.
            assertEquals(first.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
        SavedGalleryActivity works = Robolectric.buildActivity(SavedGalleryActivity.class).setup().get();
        // My Works lists both saved works.
        assertEquals(2, ((RecyclerView) works.findViewById(R.id.saved_ll)).getAdapter().getItemCount());
    }

    /**
     * Checks that the intent is the change-live-wallpaper action and that its component extra
     * names MyWallpaperService.
     */
    private static void assertLiveWallpaperPreview(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaperService.class.getName(), component.getClassName());
    }

    /** A surface whose canvas draws into a bitmap the test can read. */
    private static class BitmapHolder implements SurfaceHolder {
        /**
         * The target is 80×60, larger than the 40×30 PNG, so a green far corner shows that the
         * engine covers the whole surface.
         */
        final Bitmap target = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        /**
         * Set by unlockCanvasAndPost, proving that the engine finished and posted a frame.
         */
        boolean posted;

        public Canvas lockCanvas() { return new Canvas(target); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { posted = true; }
        public Rect getSurfaceFrame() { return new Rect(0, 0, target.getWidth(), target.getHeight()); }
        public Surface getSurface() { return null; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
    }

    @Test
    public void homeAndMyWorksOpenTheLiveWallpaperThatDrawsTheHandedBitmap() throws Exception {
        // Cleared first, so the non-null check below proves that the home button sets it.
        AppState.mainBitmap = null;
        AlnonixActivity home = Robolectric.buildActivity(AlnonixActivity.class).setup().get();
        home.findViewById(R.id.lwp).performClick();
        assertLiveWallpaperPreview(shadowOf(home).getNextStartedActivity());
        assertNotNull(AppState.mainBitmap);

        // Puts one green work in the folder so the My Works grid has a first child to tap.
        writePng(new File(appFolder(), "work.png"), Color.GREEN);
        SavedGalleryActivity works = Robolectric.buildActivity(SavedGalleryActivity.class).setup().get();
        RecyclerView grid = works.findViewById(R.id.saved_ll);
        grid.getChildAt(0).performClick();
        // Opens the item dialog, chooses set wallpaper, then presses the negative button of the
        // alert dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.set_wallpaper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent preview = null;
        // The preview is started only after queued work finishes, so each pass sleeps 50 ms and
        // runs the main looper, for about 5 seconds at most; if nothing arrives, preview stays
        // null and the next assertion fails.
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(works).getNextStartedActivity();
        }
        assertLiveWallpaperPreview(preview);
        // The bitmap handed to the wallpaper is the green work that was tapped.
        assertEquals(Color.GREEN, AppState.mainBitmap.getPixel(1, 1));

        // The service is created directly and its engine is driven by hand, without the system
        // wallpaper host.
        WallpaperService.Engine engine = Robolectric.buildService(MyWallpaperService.class).create().get().onCreateEngine();
        BitmapHolder holder = new BitmapHolder();
        // Creating the surface alone makes the engine draw and post a frame, with no later draw
        // call needed.
        engine.onSurfaceCreated(holder);
        assertTrue(holder.posted);
        assertEquals(Color.GREEN, holder.target.getPixel(0, 0));
        assertEquals(Color.GREEN, holder.target.getPixel(79, 59));
    }

    @Test
    public void backOnHomeOpensTheLeavingScreen() {
        AlnonixActivity home = Robolectric.buildActivity(AlnonixActivity.class).setup().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Back on home finishes it and starts MoreActivity, whose home button opens the home
        // screen again.
        MoreActivity more = next(home, MoreActivity.class);
        more.findViewById(R.id.more_home).performClick();
        next(more, AlnonixActivity.class);

        // A fresh leaving screen checks that its exit button finishes it.
        more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_exit).performClick();
        assertTrue(more.isFinishing());
    }
}
