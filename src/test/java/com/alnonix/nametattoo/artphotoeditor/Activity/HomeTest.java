/*
 * Tests the home screen and the screens it opens: the tattoo slideshow on its three-second timer,
 * slides read from a folder address, the recent-photos row served by a provider registered under
 * the MediaStore authority, gallery and camera picks that start the editor, and the privacy, rate,
 * My Works and Tattoo Store links. Started activities never run; their intents are read back from
 * ShadowActivity, and editorUri checks that GalleryActivity2 is the target before returning its
 * "uri" extra. Some tests change AppState's static folder values and category list, and reset puts
 * them back after each test.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The home screen (AlnonixActivity) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.RealViewAnimator.class)
public class HomeTest {
    /** Robolectric's ViewAnimator shadow keeps its own child index, so ImageSwitcher would fill one child only. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Holds the PNGs written by png(); JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() {
        // AppState's fields are static and outlive the test, so these values, which the other
        // tests start from, are put back after every test.
        AppState.tattooFolder = "tattoo";
        AppState.imagesFolder = "images";
        AppState.setCats(null);
    }

    private static AlnonixActivity home() {
        // Started with no intent, as the launcher would start it.
        return Robolectric.buildActivity(AlnonixActivity.class).setup().get();
    }

    /**
     * Height is always 10 and width is the caller's, so a loaded slide can be told apart by its
     * intrinsic width.
     */
    private File png(String name, int width) throws Exception {
        File file = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static Drawable slide(Activity home) {
        // The drawable of the switcher's current image; null until that slide has loaded.
        return ((ImageView) ((ImageSwitcher) home.findViewById(R.id.switcher)).getCurrentView()).getDrawable();
    }

    /** Lets Glide's worker threads finish and their results reach the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; the sleep lets worker threads run and the
        // idle delivers what they posted; if the condition never holds, the final assert fails the
        // test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String editorUri(ShadowActivity home) {
        // Removes the next started intent from the queue, so each call checks a new start; it
        // throws a NullPointerException when nothing was started.
        Intent intent = home.getNextStartedActivity();
        assertEquals(GalleryActivity2.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("uri");
    }

    @Test
    public void slideshowShowsATattooEveryThreeSecondsAndWraps() {
        AlnonixActivity home = home();
        // Eight tattoos, then tat_1 again, so the ninth check proves the show goes back to the
        // start.
        int[] slides = {R.drawable.tat_1, R.drawable.tat_2, R.drawable.tat_3, R.drawable.tat_4,
                R.drawable.tat_5, R.drawable.tat_6, R.drawable.tat_7, R.drawable.tat_8, R.drawable.tat_1};
        for (int i = 0; i < slides.length; i++) {
            // The first slide is checked at once; each later one only after the main looper's
            // clock moves forward three seconds.
            if (i > 0) ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The resource id the drawable was made from tells which tattoo is shown.
            assertEquals(slides[i], shadowOf(slide(home)).getCreatedFromResId());
        }
    }

    @Test
    public void otherFolderModeShowsSlidesFromTheImagesFolderAddress() throws Exception {
        AppState.tattooFolder = "name";
        // imagesFolder points to a path inside the temporary folder, and the slides are written
        // next to it as 0.png and 1.png, 11 and 12 pixels wide.
        AppState.imagesFolder = new File(folder.getRoot(), "hamojha.png").getPath();
        png("0.png", 11);
        png("1.png", 12);
        AlnonixActivity home = home();
        // The first slide is loaded on a worker thread, so the test waits until it is there and is
        // the 11-pixel image.
        waitFor(() -> slide(home) != null && slide(home).getIntrinsicWidth() == 11);
        // After three seconds the next slide, the 12-pixel image, must replace it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> slide(home).getIntrinsicWidth() == 12);
    }

    /** Stands in for the device's MediaStore: returns its paths oldest first, as the store does. */
    public static class MediaStand extends ContentProvider {
        /**
         * Static so the test can fill it before the provider is created; tests clear it first,
         * since it outlives each run.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and sort order and returns every path, with a fixed second column, in
         * list order; a projection of any length other than two makes addRow throw.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) cursor.addRow(new Object[]{path, "Camera"});
            return cursor;
        }
        /**
         * The other operations do nothing; the home screen only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void recentPhotosShowNewestFirstAndOpenTheEditor() throws Exception {
        MediaStand.paths.clear();
        // Added oldest first: old, mid, new.
        for (String name : new String[]{"old.png", "mid.png", "new.png"}) MediaStand.paths.add(png(name, 8).getPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registered under the MediaStore authority, so the home screen's media queries reach
        // MediaStand.
        Robolectric.buildContentProvider(MediaStand.class).create(info);

        AlnonixActivity home = home();
        // The first slot must show the newest photo; its drawable loads on a worker thread.
        ImageView newest = home.findViewById(R.id.home_gallery_1);
        waitFor(() -> newest.getDrawable() != null);
        newest.performClick();
        // paths.get(2) is new.png, the last one added.
        assertEquals(Uri.fromFile(new File(MediaStand.paths.get(2))).toString(), editorUri(shadowOf(home)));
        // The third slot holds the oldest of the three photos, paths.get(0).
        home.findViewById(R.id.home_gallery_3).performClick();
        assertEquals(Uri.fromFile(new File(MediaStand.paths.get(0))).toString(), editorUri(shadowOf(home)));
        // Only three photos exist, so the fourth slot gets no click listener.
        assertFalse(home.findViewById(R.id.home_gallery_4).hasOnClickListeners());
    }

    @Test
    public void galleryPickOpensTheEditorAndCancelSaysSo() {
        AlnonixActivity home = home();
        home.findViewById(R.id.tv_gallery).performClick();
        // The gallery is asked for with startActivityForResult and read back here.
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
        assertEquals("image/*", ask.intent.getType());
        // A picked content URI must reach the editor unchanged as its "uri" extra.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/7")));
        assertEquals("content://pics/7", editorUri(shadowOf(home)));

        home.findViewById(R.id.tv_gallery).performClick();
        // A cancel comes with no data intent at all.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Picture was not taken", ShadowToast.getTextOfLatestToast());
        // Another GET_CONTENT start must follow the cancel.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraPhotoWrittenToTheProviderFileOpensTheEditor() throws Exception {
        // This test writes through the FileProvider, so the roots left by an earlier test are
        // dropped first.
        MyWorksTest.forgetProviderRoots();
        // The controller is kept so the same screen can be recreated later.
        ActivityController<AlnonixActivity> controller = Robolectric.buildActivity(AlnonixActivity.class).setup();
        AlnonixActivity home = controller.get();
        home.findViewById(R.id.tv_selfie).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.intent.getAction());
        Uri output = ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content URI from the app's own provider, whose authority is the
        // package name plus ".provider".
        assertEquals(home.getPackageName() + ".provider", output.getAuthority());
        // Writes a 40×30 PNG through the provider, as the camera would write its photo.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // The screen is recreated while the camera is open, and the camera answers with no data.
        home = controller.recreate().get();
        // Request code 2 with null data: the photo must be found without the result intent.
        home.onActivityResult(2, Activity.RESULT_OK, null);
        Uri opened = Uri.parse(editorUri(shadowOf(home)));
        // Decoded within 100×100, the 40-pixel picture keeps its width, which proves the editor
        // gets the file written above.
        assertEquals(40, GalleryActivity2.decodeSampledBitmap(home, opened, 100, 100).getWidth());

        // Below Lollipop the camera is granted write access to the file by the app itself.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to KitKat only for the click; finally puts it back even if the click
        // throws, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            home.findViewById(R.id.tv_selfie).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        int flags = shadowOf(home).getNextStartedActivityForResult().intent.getFlags();
        // The started intent must carry the write-URI grant flag.
        assertTrue((flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }

    private static ResolveInfo handler(String name) {
        // A resolvable handler whose package and activity names are both built from the given
        // name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        return info;
    }

    @Test
    public void linksOpenPrivacyRateMyWorksAndTheStore() {
        AlnonixActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.privacy).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme is checked; the full address is not.
        assertEquals("http", privacy.getData().getScheme());

        // With activity checking on, startActivity throws when nothing resolves the intent, so
        // rate must choose an intent with a handler.
        shadowOf(home.getApplication()).checkActivities(true);
        // Both store links end in the same details query for this package.
        String details = "details?id=" + home.getPackageName();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + details));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, handler("browser"));
        home.findViewById(R.id.rate).performClick();
        // With only a browser registered, rate opens the web address.
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + details));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(market, handler("store"));
        home.findViewById(R.id.rate).performClick();
        // Once a market handler is registered too, rate must prefer the market link.
        assertEquals(market.getData(), shadow.getNextStartedActivity().getData());

        home.findViewById(R.id.folder).performClick();
        // folder opens My Works and tattoos opens the Tattoo Store.
        assertEquals(SavedGalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tattoos).performClick();
        assertEquals(TattooGalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tattooStoreHomeAndBackFinishIt() {
        // The store gets an empty category list in AppState; reset clears it afterwards.
        AppState.setCats(new ArrayList<>());
        TattooGalleryActivity store = Robolectric.buildActivity(TattooGalleryActivity.class).setup().get();
        ViewGroup toolbar = store.findViewById(R.id.toolbar_top);
        // Clicks every ImageButton in the toolbar, which includes its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(store.isFinishing());
        // A fresh store instance, because the first one is already finishing.
        store = Robolectric.buildActivity(TattooGalleryActivity.class).setup().get();
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }
}
