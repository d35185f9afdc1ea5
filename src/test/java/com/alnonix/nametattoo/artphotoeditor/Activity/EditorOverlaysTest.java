/*
 * Drives the photo editor with real touch events and reads back what it draws, to check text
 * styling, moving, resizing and deleting overlays, and moving and zooming the photo. Before each
 * test, openEditor writes a 300×200 PNG to a temporary folder and passes its file URI as the "uri"
 * extra. A control is found by drawing the overlay onto a new canvas and looking for the letter X,
 * R or T in the recorded text. Touches are given in one view's coordinates, shifted by that view's
 * place in the window, and sent through the decor view, so the editor's own hit testing picks the
 * handler. The tests read GalleryActivity2's static views and overlay list directly.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.StickerView;
import com.alnonix.nametattoo.artphotoeditor.Utils.TextStickerView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/**
 * Text and tattoo overlays and the photo's move and zoom in the editor, started on a real photo.
 * Robolectric's canvas records what is drawn (text, controls) instead of painting pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorOverlaysTest {

    /**
     * Holds the photo file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built again before each test; touch() sends its events through this activity's window.
     */
    private GalleryActivity2 activity;

    @Before
    public void openEditor() throws Exception {
        File photo = folder.newFile("photo.png");
        // An all-black image is enough, because the tests check geometry and drawing, not pixel
        // content.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity2.class)
                .putExtra("uri", Uri.fromFile(photo).toString());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached and getLocationInWindow returns real offsets.
        activity = Robolectric.buildActivity(GalleryActivity2.class, intent).setup().get();
        // Runs whatever the editor posted to the main looper while it started, before any test
        // touches it.
        idle();
    }

    @Test
    public void nameArtAddsTextThatIsStyledMovedAndDeleted() {
        // Each tap on the name-art button adds one text overlay as the last child of contentRoot,
        // which last() then returns.
        activity.findViewById(R.id.nameart).performClick();
        idle();
        TextStickerView text = (TextStickerView) last(GalleryActivity2.contentRoot);

        // Swatch 2 with the serif font, then swatch 5 with monospace; the colours asserted after
        // each are read from the paint the text was drawn with, not from any stored field.
        editText(text, "Anna", R.id.text_editor_font_serif, 2);
        // mainLayout is drawn rather than the overlay alone, so the text must reach the composed
        // picture with this paint.
        ShadowCanvas.TextHistoryEvent drawn = drawnText(GalleryActivity2.mainLayout, "Anna");
        assertEquals(0xFFE53935, drawn.paint.getColor());
        assertEquals(Typeface.SERIF, drawn.paint.getTypeface());
        editText(text, "Bob", R.id.text_editor_font_mono, 5);
        drawn = drawnText(GalleryActivity2.mainLayout, "Bob");
        assertEquals(0xFF1E88E5, drawn.paint.getColor());
        assertEquals(Typeface.MONOSPACE, drawn.paint.getTypeface());

        // X is the delete control and R the resize handle, both read from this overlay's own
        // drawing.
        float[] delete = control(text, "X");
        float[] handle = control(text, "R");
        // Pressing midway between X and R lands inside the overlay but on neither control, so the
        // drag moves the whole overlay; with dx 0 and dy 120, X must end up 120 pixels lower.
        drag(GalleryActivity2.contentRoot, (delete[0] + handle[0]) / 2, (delete[1] + handle[1]) / 2, 0, 120);
        assertEquals(delete[1] + 120, control(text, "X")[1], 0.5f);

        // A second overlay deselects the first: the first draws no controls any more, so control()
        // returns null for it.
        activity.findViewById(R.id.nameart).performClick();
        idle();
        assertNull(control(text, "X"));
        View second = last(GalleryActivity2.contentRoot);
        delete = control(second, "X");
        // A zero-length drag on X counts as a tap, and the overlay must leave both overlayViews
        // and its parent.
        drag(GalleryActivity2.contentRoot, delete[0], delete[1], 0, 0);
        assertFalse(GalleryActivity2.overlayViews.contains(second));
        assertNull(second.getParent());
    }

    @Test
    public void appliedTattooIsAStickerThatMovesAndIsDeleted() {
        // Set before the dialog is shown, because applying it must build the sticker from this
        // static bitmap without going through any picker.
        GalleryActivity2.tattooBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        GalleryActivity2.ColorAdjustDialog dialog = new GalleryActivity2.ColorAdjustDialog();
        // Shown under the "argb" tag, the same tag TattooContentTest looks up after a tattoo is
        // picked.
        dialog.show(activity.getFragmentManager(), "argb");
        idle();
        dialog.getView().findViewById(R.id.apply).performClick();
        idle();
        StickerView sticker = (StickerView) last(GalleryActivity2.contentRoot);
        assertTrue(GalleryActivity2.overlayViews.contains(sticker));

        float[] delete = control(sticker, "X");
        float[] handle = control(sticker, "R");
        // Dragging from inside the frame by (40, 30) must move X by exactly the same amount on
        // both axes, within half a pixel.
        drag(GalleryActivity2.contentRoot, (delete[0] + handle[0]) / 2, (delete[1] + handle[1]) / 2, 40, 30);
        float[] moved = control(sticker, "X");
        assertEquals(delete[0] + 40, moved[0], 0.5f);
        assertEquals(delete[1] + 30, moved[1], 0.5f);

        // pulling the handle out by half the frame's diagonal makes the frame bigger
        handle = control(sticker, "R");
        // Horizontal span from X to R, taken after the move; for example, X at 10 and R at 110
        // give 100, so the handle is dragged 50 right and half the vertical span down.
        float width = handle[0] - moved[0];
        drag(GalleryActivity2.contentRoot, handle[0], handle[1], width / 2, (handle[1] - moved[1]) / 2);
        moved = control(sticker, "X");
        // The span must grow by more than 30 percent, which leaves room for small differences in
        // where the letters are drawn.
        assertTrue(control(sticker, "R")[0] - moved[0] > 1.3f * width);

        // A tap on X at its new place deletes the sticker.
        drag(GalleryActivity2.contentRoot, moved[0], moved[1], 0, 0);
        assertFalse(GalleryActivity2.overlayViews.contains(sticker));
        assertNull(sticker.getParent());
    }

    @Test
    public void photoMovesByDragAndZoomsByPinch() {
        // The photo is an ImageView whose image matrix holds its translation and scale; values()
        // reads them back.
        View photo = GalleryActivity2.galleryImage;
        float[] before = values(photo);
        // Translation must grow by exactly (20, 10), and the scale must not change.
        drag(photo, 50, 50, 20, 10);
        float[] moved = values(photo);
        assertEquals(before[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 10, moved[Matrix.MTRANS_Y], 0.01f);

        // The first finger goes down at (50, 50).
        touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
        // The pointer index 1 is packed into the action's high bits, so the second finger at (150,
        // 50) becomes pointer 1, 100 pixels from the first.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50);
        // The fingers move to x 0 and x 200, 200 pixels apart, which doubles their distance, so
        // the scale must be twice its value after the drag.
        touch(photo, MotionEvent.ACTION_MOVE, 0, 50, 200, 50);
        assertEquals(2 * moved[Matrix.MSCALE_X], values(photo)[Matrix.MSCALE_X], 0.01f);
    }

    private static void idle() {
        // Runs every task that is due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View last(ViewGroup group) {
        // Overlays are added at the end, so the newest is the last child; on an empty group
        // getChildAt(-1) returns null.
        return group.getChildAt(group.getChildCount() - 1);
    }

    /** Opens the text edit through the overlay's control and applies text, font and swatch. */
    private void editText(TextStickerView text, String value, int font, int swatch) {
        // T is the overlay's edit control; a zero-length drag on it acts as a tap that opens the
        // text dialog.
        float[] edit = control(text, "T");
        drag(GalleryActivity2.contentRoot, edit[0], edit[1], 0, 0);
        // The dialog the tap just opened; the test fails at once if it is not showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.text_editor_input)).setText(value);
        ((RadioButton) dialog.findViewById(font)).setChecked(true);
        ((ViewGroup) dialog.findViewById(R.id.text_editor_colors)).getChildAt(swatch).performClick();
        // OK applies the typed text, the checked font radio button and the clicked swatch child
        // together.
        dialog.findViewById(R.id.text_editor_ok).performClick();
        // Lets the editor apply the dialog's result before the caller draws and checks it.
        idle();
    }

    private static ShadowCanvas draw(View view) {
        // A new canvas for each call, so its history holds only this one draw; the view must
        // already be laid out, because a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * Returns the first recorded draw of exactly this string with its paint and position, or fails
     * the test by naming the text.
     */
    private static ShadowCanvas.TextHistoryEvent drawnText(View view, String text) {
        ShadowCanvas canvas = draw(view);
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(text)) {
                return canvas.getDrawnTextEvent(i);
            }
        }
        throw new AssertionError(text + " not drawn");
    }

    /** Where the control with this letter is drawn, in the overlay's coordinates, or null. */
    private static float[] control(View overlay, String letter) {
        // Controls are drawn as single letters, so the first drawText of the letter gives its
        // origin as passed to drawText; an overlay that draws no such letter gives null.
        ShadowCanvas canvas = draw(overlay);
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent event = canvas.getDrawnTextEvent(i);
            if (event.text.equals(letter)) {
                return new float[] {event.x, event.y};
            }
        }
        return null;
    }

    private static float[] values(View photo) {
        // The nine entries of the 3×3 matrix, indexed by the Matrix.MTRANS_* and MSCALE_*
        // constants; the view must be an ImageView or the cast throws.
        float[] values = new float[9];
        ((android.widget.ImageView) photo).getImageMatrix().getValues(values);
        return values;
    }

    /** One finger down at (x, y) in view's coordinates, moved by (dx, dy) and lifted. */
    private void drag(View view, float x, float y, float dx, float dy) {
        // A single move event goes straight to the end point, and the lift happens there too.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Dispatches a touch through the window with each pointer at (x, y) in view's coordinates. */
    private void touch(View view, int action, float... xy) {
        int[] at = new int[2];
        // Window offset of the view, added to every pointer so coordinates relative to the view
        // become window coordinates for the decor view.
        view.getLocationInWindow(at);
        // Coordinates come in x, y pairs, one pair per pointer; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids match pointer indexes and stay the same between calls, so the same finger keeps
            // one id from POINTER_DOWN to MOVE.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        // Down and event times are 0; meta and button state 0, x and y precision 1, and device,
        // edge flags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool, so it must not be used after this point.
        event.recycle();
    }
}
