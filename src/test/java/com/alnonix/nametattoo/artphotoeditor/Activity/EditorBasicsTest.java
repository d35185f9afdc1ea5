/*
 * Each test starts the editor on a real PNG written to a temporary folder, acts on its views, and
 * reads results from GalleryActivity2's static fields and AppState. AppState's category lists are
 * set empty before each test so the editor has nothing to download. They are reset afterwards,
 * together with tattooFolder, so no test leaks state into the next.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.alnonix.nametattoo.artphotoeditor.Data.CategoryList;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.DrawView;
import com.flask.colorpicker.ColorPickerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** The editor (GalleryActivity2) opening a photo, going back home, erasing and backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class EditorBasicsTest {
    /**
     * Opaque solid colour that fills every test photo, so any pixel tells photo from erased.
     */
    private static final int PHOTO = 0xFF3366CC;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noTattooDownload() {
        AppState.setCategories(new CategoryList());
        AppState.setMoreCategories(new CategoryList());
    }

    @After
    public void reset() {
        AppState.setCategories(null);
        AppState.setMoreCategories(null);
        AppState.tattooFolder = "tattoo";
    }

    private Uri png(String name, int width, int height) throws Exception {
        // Drawn with java.awt because the test runs on the JVM. The file is real, so the editor
        // decodes it through its file Uri.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, PHOTO);
        File file = new File(folder.getRoot(), name);
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    private static void idle() {
        // Runs whatever is queued on the main looper, so posted layout work and dialogs finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GalleryActivity2 editor(int width, int height) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity2.class)
                .putExtra("uri", png("photo.png", width, height).toString());
        GalleryActivity2 editor = Robolectric.buildActivity(GalleryActivity2.class, intent).setup().get();
        idle();
        return editor;
    }

    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void editorShowsThePhotoSampledToItsLayoutAndBackGoesHome() throws Exception {
        // A fixed case independent of layout: 4000 by 3000 against 1000 by 750 must give 8.
        assertEquals(8, GalleryActivity2.calculateSampleSize(bounds(4000, 3000), 1000, 750));
        GalleryActivity2 editor = editor(1600, 1200);
        // Recomputed from the real layout size, so the check holds whatever size Robolectric gives
        // mainLayout.
        int sample = GalleryActivity2.calculateSampleSize(bounds(1600, 1200),
                GalleryActivity2.mainLayout.getWidth(), GalleryActivity2.mainLayout.getHeight());
        assertTrue(sample > 1);
        Bitmap shown = ((BitmapDrawable) GalleryActivity2.galleryImage.getDrawable()).getBitmap();
        // The shown bitmap is the photo width divided by the sample, for example 800 wide for a
        // sample of 2.
        assertEquals(1600 / sample, shown.getWidth());
        assertEquals(PHOTO, shown.getPixel(1, 1));
        // The same instance as in AppState, not an equal copy.
        assertSame(shown, AppState.getTemplateBitmap());

        editor.onBackPressed();
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlnonixActivity.class.getName(), home.getComponent().getClassName());
        // Back is expected to start home with CLEAR_TOP, not just finish.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void eraseSizeBarCutAndUndo() throws Exception {
        GalleryActivity2 editor = editor(160, 80);
        Bitmap photo = GalleryActivity2.currentBitmap;
        editor.findViewById(R.id.erase).performClick();
        idle();
        GalleryActivity2.EraseDialog erase = (GalleryActivity2.EraseDialog) editor.getFragmentManager().findFragmentByTag("eraser");
        DrawView drawView = erase.eraseView;
        erase.sizeBar.setProgress(12);
        assertEquals(12, drawView.brushRadius);

        // One ACTION_DOWN at (20, 10) must draw one circle of the brush radius at that point on
        // the private mask canvas, which is read by reflection.
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 10, 0));
        Field maskCanvas = DrawView.class.getDeclaredField("maskCanvas");
        maskCanvas.setAccessible(true);
        ShadowCanvas.CirclePaintHistoryEvent circle = ((ShadowCanvas) Shadow.extract(maskCanvas.get(drawView))).getDrawnCircle(0);
        assertEquals(20, circle.centerX, 0f);
        assertEquals(10, circle.centerY, 0f);
        assertEquals(12, circle.radius, 0f);
        // Only the presence of a PorterDuff transfer mode is checked, not which mode it is.
        assertTrue(circle.paint.getXfermode() instanceof PorterDuffXfermode);

        // Robolectric's legacy canvas records the circle without painting it, so the erased
        // left half of the mask is cleared here as the eraser would.
        Bitmap mask = drawView.maskBitmap;
        int w = mask.getWidth(), h = mask.getHeight();
        // Writes zeroes, which are fully transparent, over the left half: w / 2 pixels per row for
        // all h rows, so a 160 by 80 mask gets 80 columns cleared. An array of w * h / 2 ints is
        // always long enough for that.
        mask.setPixels(new int[w * h / 2], 0, w / 2, 0, 0, w / 2, h);
        erase.undoButton.performClick();
        // Undo must bring the photo colour back at (1, 1), inside the cleared half.
        assertEquals(PHOTO, mask.getPixel(1, 1));

        mask.setPixels(new int[w * h / 2], 0, w / 2, 0, 0, w / 2, h);
        // The half is cleared again so the cut starts from a half-erased mask.
        erase.cutButton.performClick();
        Bitmap cut = GalleryActivity2.currentBitmap;
        assertEquals(photo.getWidth(), cut.getWidth());
        assertEquals(photo.getHeight(), cut.getHeight());
        // The cut keeps the photo's size. x = 2 lies in the erased left half and comes out
        // transparent, while width - 3 lies in the kept right half and keeps the photo colour.
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, cut.getHeight() / 2));
        assertEquals(PHOTO, cut.getPixel(cut.getWidth() - 3, cut.getHeight() / 2));
        assertSame(cut, AppState.getTemplateBitmap());
        // The cut replaces the bitmap both in AppState and on screen.
        assertSame(cut, ((BitmapDrawable) GalleryActivity2.galleryImage.getDrawable()).getBitmap());
    }

    private static AlertDialog chooseBackground(Activity editor) {
        editor.findViewById(R.id.background).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backgroundFromGalleryOrColourAndTattooModeOnlyCancels() throws Exception {
        GalleryActivity2 editor = editor(300, 200);
        AlertDialog choose = chooseBackground(editor);
        assertEquals("Cancel", choose.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Cancel must close the dialog without starting a picker or adding the fragment tagged
        // back.
        choose.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(choose.isShowing());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertNull(editor.getFragmentManager().findFragmentByTag("back"));

        // The positive button opens a picker for any image type.
        chooseBackground(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The result carries a 30 by 20 PNG, and the background's bitmap keeps the width of 30.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png("back.png", 30, 20)));
        assertEquals(30, ((BitmapDrawable) GalleryActivity2.mainLayout.getBackground()).getBitmap().getWidth());

        chooseBackground(editor).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = (ColorPickerView) shadowOf(picker).getView();
        // A touch at the wheel's top centre must select a colour other than red. OK must then
        // apply exactly the wheel's colour as a ColorDrawable and close the picker.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 1, 0));
        assertNotEquals(Color.RED, wheel.getSelectedColor());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(wheel.getSelectedColor(), ((ColorDrawable) GalleryActivity2.mainLayout.getBackground()).getColor());
        assertFalse(picker.isShowing());
    }
}
