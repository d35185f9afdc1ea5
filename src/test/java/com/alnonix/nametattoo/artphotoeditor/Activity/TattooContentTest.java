/*
 * Runs the editor's tattoo, background and frame pickers and the Tattoo Store against a
 * ContentServer serving stubs/server/sample or a changed copy, with real threads for networking,
 * image loading and AsyncTasks. waitFor sleeps and drains the main looper so results from those
 * threads are delivered before the checks. Picker dialogs are found by fragment tag: "true",
 * "false", "other", "back", "frame" and "argb". Tattoos kept or downloaded are written under the
 * app's .Tattoos folder on external storage and recorded in TattooStorage, and the tests read both
 * back. AppState is static, so reset stops the server and restores its fields before and after
 * every test.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnonix.nametattoo.artphotoeditor.Data.Cat;
import com.alnonix.nametattoo.artphotoeditor.Data.Download;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.StickerView;
import com.alnonix.nametattoo.artphotoeditor.Utils.TattooStorage;
import com.alnonix.nametattoo.artphotoeditor.adapter.StringArrayAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import contentserver.ContentServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tattoo content (editor pickers, Tattoo Store, backgrounds and frames) against the
 * content server stand-in serving its sample folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TattooContentTest {
    /**
     * Relative to the working directory; tests that delete or add served files copy it into the
     * temporary folder first.
     */
    private static final File SAMPLE = new File("stubs/server/sample");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started inside each test; reset stops it.
     */
    private ContentServer server;

    /** AppState is static: each test starts, and leaves, it as a fresh start has it. */
    @Before
    @After
    public void reset() {
        // Still null when the first test's @Before runs.
        if (server != null) {
            server.stop();
        }
        // Clears cached categories and any running download task, and puts the folder names back
        // to their start values.
        AppState.setCategories(null);
        AppState.setMoreCategories(null);
        AppState.setCats(null);
        AppState.downloadTask = null;
        AppState.tattooFolder = "tattoo";
        AppState.imagesFolder = "images";
        AppState.backFolder = "back";
    }

    @Test
    public void colourAndBlackTattoosComeFromServerOrLocalFolderAndBecomeStickers() throws Exception {
        File served = folder.newFolder("served");
        // A copy is served because this test deletes one of the images.
        FileUtils.copyDirectory(SAMPLE, served);
        server = ContentServer.start(served);
        // The App value is published before the splash screen starts next.
        FirebaseRemoteConfig.publish("App", "tattoo");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The test waits on getMoreCategories, then checks the categories list.
        waitFor(() -> AppState.getMoreCategories() != null);
        // Index 1 of the served categories must be Waves.
        assertEquals("Waves", AppState.getCategories().getCategory().get(1).getCategoryName());
        GalleryActivity2 editor = openEditor();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_blackTatoos).getVisibility());

        editor.findViewById(R.id.btn_colorTatoos).performClick();
        // The colour picker is the fragment tagged "true"; the black picker is "false".
        View dialog = fragmentView(editor, "true");
        ListView list = dialog.findViewById(R.id.list1);
        GridView grid = dialog.findViewById(R.id.grid1);
        // Two colour categories, Flames first and Waves second.
        assertEquals(2, list.getAdapter().getCount());
        // Selecting Waves loads its image list from the server on a worker thread.
        click(list, 1);
        // Waves (id 2) has four images on the server, Flames three.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // An image gone from the server by the time it is tapped: the wait dialog closes and says so.
        assertTrue(new File(served, "color/Waves/4.png").delete());
        // Position 3 is 4.png, deleted just above.
        click(grid, 3);
        waitFor(() -> "Something Went Wrong. Please Try Again Later.".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the wait dialog; it must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A served image that exists still becomes a sticker.
        pickAndApply(editor, grid, 2);

        // Three black sample images are copied into the local Script_black folder, so a black
        // category can come from disk.
        File local = tattooFolder(editor, "Script_black");
        for (String name : new String[]{"1", "2", "3"}) {
            Files.copy(new File(SAMPLE, "black/Script/" + name + ".png").toPath(), new File(local, name + ".png").toPath());
        }
        // Kept so the colour list can be checked after other adapters are built.
        ListAdapter colours = list.getAdapter();
        editor.findViewById(R.id.btn_blackTatoos).performClick();
        dialog = fragmentView(editor, "false");
        ListView blackList = dialog.findViewById(R.id.list1);
        GridView blackGrid = dialog.findViewById(R.id.grid1);
        // Each category list keeps its own names, whatever list was built after it.
        new StringArrayAdapter(editor, true, new String[0], new String[]{"Other"}, new String[0], new String[]{""});
        assertEquals("Flames", ((TextView) colours.getView(0, null, list).findViewById(R.id.name_cat)).getText().toString());
        click(blackList, 1);
        // The category at index 1 must show four images.
        waitFor(() -> blackGrid.getAdapter() != null && blackGrid.getAdapter().getCount() == 4);
        // A listed file gone before its thumbnail loads: its spinner stops too.
        blackList.performItemClick(null, 0, 0);
        assertTrue(new File(local, "3.png").delete());
        // All three rows must stop their spinners, including the one whose file is gone.
        waitFor(() -> spinnersStopped(blackGrid, 3));
        click(blackList, 0);
        // Selecting the first category again lists the folder anew, now two files after the
        // delete.
        assertEquals(2, blackGrid.getAdapter().getCount());
        pickAndApply(editor, blackGrid, 1);
    }

    @Test
    public void myTattoosAreFetchedOnEditorStartAndPickedFromLinksOrFiles() throws Exception {
        server = ContentServer.start(SAMPLE);
        GalleryActivity2 editor = openEditor();
        View other = editor.findViewById(R.id.btn_otherTatoos);
        // The button appears only after the editor's fetch at start has finished.
        waitFor(() -> other.getVisibility() == View.VISIBLE);
        // The fetch must keep two categories in TattooStorage.
        assertEquals(2, new TattooStorage().getTattoos(editor).size());
        // One Stars image is put on disk under its downloaded name, Stars_i.png.
        Files.copy(new File(SAMPLE, "tattoos/Stars/0.png").toPath(),
                new File(tattooFolder(editor, "Stars"), "Stars_0.png").toPath());
        // A kept category whose image the server no longer has.
        Cat gone = new Cat();
        // Its category and tattoo images point at paths the server does not have.
        gone.setName("Gone");
        gone.setCatimage("http://content.server/tattoos/Gone/0.png");
        gone.setTattooimage("http://content.server/tattoos/Gone/hamojha.png");
        gone.setTattos("0");
        new TattooStorage().addTattoo(editor, gone);

        other.performClick();
        View dialog = fragmentView(editor, "other");
        ListView list = dialog.findViewById(R.id.list1);
        GridView grid = dialog.findViewById(R.id.grid1);
        // The two fetched categories plus the kept Gone entry.
        assertEquals(3, list.getAdapter().getCount());
        // Every row's spinner must stop, including Gone, whose image fails to load.
        waitFor(() -> spinnersStopped(list, 3));
        click(list, 1);
        // The second category lists one image.
        assertEquals(1, grid.getAdapter().getCount());
        click(list, 0);
        // The first category lists three images.
        assertEquals(3, grid.getAdapter().getCount());
        pickAndApply(editor, grid, 2);
    }

    @Test
    public void storeListsCategoriesAndAddsAndRemovesMyTattoos() throws Exception {
        server = ContentServer.start(SAMPLE);
        TattooGalleryActivity store = Robolectric.buildActivity(TattooGalleryActivity.class).setup().get();
        RecyclerView categories = store.findViewById(R.id.saved_ll);
        waitFor(() -> categories.getAdapter() != null);
        // The store lists the two served categories and sets no toolbar title.
        assertEquals(2, categories.getAdapter().getItemCount());
        assertTrue(TextUtils.isEmpty(((Toolbar) store.findViewById(R.id.toolbar_top)).getTitle()));

        // Position 1 opens the Stars dialog with its three images.
        Dialog dialog = openCategory(categories, 1);
        assertEquals("Stars", ((TextView) dialog.findViewById(R.id.catname)).getText().toString());
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.rview)).getAdapter().getItemCount());
        // Adding switches the button to delete and stores Stars as the first kept category.
        dialog.findViewById(R.id.add).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.delete).getVisibility());
        assertEquals("Stars", new TattooStorage().getTattoos(store).get(0).getName());
        // Deleting switches back to add and leaves nothing kept.
        dialog.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add).getVisibility());
        assertTrue(new TattooStorage().getTattoos(store).isEmpty());
    }

    @Test
    public void storeDownloadWritesEveryImageAndAStoppedOneResumes() throws Exception {
        server = ContentServer.start(SAMPLE);
        TattooGalleryActivity store = Robolectric.buildActivity(TattooGalleryActivity.class).setup().get();
        RecyclerView categories = store.findViewById(R.id.saved_ll);
        waitFor(() -> categories.getAdapter() != null);

        // A chain stopped after Stars_0 left its next index saved. Its dialog is opened and closed
        // without downloading; Hearts, downloaded next, still starts at its first image.
        Download stopped = new Download();
        stopped.setCatname("Stars");
        stopped.setDownloadpos(1);
        stopped.setDone(false);
        // The saved record says Stars stopped before index 1 and is not done.
        new TattooStorage().saveDownload(store, stopped);
        openCategory(categories, 1).dismiss();
        // Position 0 is Hearts; its download must start at image 0 despite the saved Stars record.
        openCategory(categories, 0).findViewById(R.id.download).performClick();
        waitFor(() -> done(store, "Hearts"));
        File hearts = tattooFolder(store, "Hearts");
        // Every Hearts image must be saved as Hearts_i.png with exactly the served bytes.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(Files.readAllBytes(new File(SAMPLE, "tattoos/Hearts/" + i + ".png").toPath()),
                    Files.readAllBytes(new File(hearts, "Hearts_" + i + ".png").toPath()));
        }
        Dialog reopened = openCategory(categories, 0);
        // A finished category hides its download button and still lists its three images.
        assertEquals(View.GONE, reopened.findViewById(R.id.download).getVisibility());
        assertEquals(3, ((RecyclerView) reopened.findViewById(R.id.rview)).getAdapter().getItemCount());
        reopened.dismiss();

        // A finished category whose files were deleted can be downloaded again.
        FileUtils.deleteDirectory(hearts);
        reopened = openCategory(categories, 0);
        // With the files gone the button shows again, although the record still says done.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.download).getVisibility());
        reopened.findViewById(R.id.download).performClick();
        // Waits for the task to finish and its last file to exist, since the done flag was already
        // set before.
        waitFor(() -> AppState.downloadTask.getStatus() == AsyncTask.Status.FINISHED
                && new File(hearts, "Hearts_2.png").exists());
        assertTrue(new File(hearts, "Hearts_0.png").exists());
        reopened.dismiss();

        openCategory(categories, 1).findViewById(R.id.download).performClick();
        waitFor(() -> done(store, "Stars"));
        File stars = tattooFolder(store, "Stars");
        // Stars resumes at its saved index 1, so image 0 is never written.
        assertFalse(new File(stars, "Stars_0.png").exists());
        assertTrue(new File(stars, "Stars_1.png").exists() && new File(stars, "Stars_2.png").exists());
    }

    @Test
    public void storeDownloadStopsAtAnImageThatFailsAndIsNotDone() throws Exception {
        // Gaps lists two images, but the server lacks the second.
        File served = folder.newFolder("served");
        // Only 0.png and 2.png are served; the image between them is missing.
        File gaps = new File(served, "tattoos/Gaps");
        gaps.mkdirs();
        Files.copy(new File(SAMPLE, "tattoos/Stars/0.png").toPath(), new File(gaps, "0.png").toPath());
        Files.copy(new File(SAMPLE, "tattoos/Stars/2.png").toPath(), new File(gaps, "2.png").toPath());
        server = ContentServer.start(served);
        TattooGalleryActivity store = Robolectric.buildActivity(TattooGalleryActivity.class).setup().get();
        RecyclerView categories = store.findViewById(R.id.saved_ll);
        waitFor(() -> categories.getAdapter() != null);

        Dialog dialog = openCategory(categories, 0);
        dialog.findViewById(R.id.download).performClick();
        // The failure is reported with the shared error toast.
        waitFor(() -> "Something Went Wrong. Please Try Again Later.".equals(ShadowToast.getTextOfLatestToast()));
        // The image before the gap stays written, the category is not marked done, and the button
        // stays visible for another try.
        assertTrue(new File(tattooFolder(store, "Gaps"), "Gaps_0.png").exists());
        assertFalse(done(store, "Gaps"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void backgroundArchiveIsDownloadedUnzippedInsideTheFolderAndPicked() throws Exception {
        File served = folder.newFolder("served");
        // The archive sits in the served back folder that openBackgrounds points the editor to.
        File archive = new File(served, "back/backgrounds.zip");
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // Three images under backgrounds/bgs and one entry whose path climbs out of the unpack
            // folder; all four hold the same sample image bytes.
            for (String name : new String[]{"backgrounds/bgs/1.png", "backgrounds/bgs/2.png", "backgrounds/bgs/3.png", "../outside.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(new File(SAMPLE, "backgrounds/bgs/1.png").toPath()));
            }
        }
        server = ContentServer.start(served);
        GalleryActivity2 editor = openEditor();
        GridView grid = openBackgrounds(editor);
        // Only the three images inside the folder are listed.
        assertEquals(3, grid.getAdapter().getCount());
        // tattooFolder("") is the .Tattoos folder itself, so its parent is the app's storage
        // folder.
        File storage = tattooFolder(editor, "").getParentFile();
        // The archive is gone after unpacking, and nothing was written one level above the storage
        // folder.
        assertFalse(new File(storage, "backgrounds.zip").exists());
        assertFalse(new File(storage.getParentFile(), "outside.png").exists());
        // The first listed file is gone before its thumbnail loads: its spinner stops too.
        assertTrue(new File(storage, "backgrounds/bgs").listFiles()[0].delete());
        waitFor(() -> spinnersStopped(grid, 3));

        // The old background is kept so the wait can tell when it is replaced.
        Drawable before = GalleryActivity2.mainLayout.getBackground();
        click(grid, 1);
        waitFor(() -> GalleryActivity2.mainLayout.getBackground() != before);
        // The picked image becomes the main layout's background as a bitmap.
        assertTrue(GalleryActivity2.mainLayout.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void framesFromTheArchiveSetTheFrameLayer() throws Exception {
        server = ContentServer.start(SAMPLE);
        GalleryActivity2 editor = openEditor();
        // Loads the background archive first; the frames are read from that same archive.
        openBackgrounds(editor);

        editor.findViewById(R.id.btn_frame).performClick();
        GridView grid = fragmentView(editor, "frame").findViewById(R.id.grid1);
        // The frame picker, tagged "frame", lists two frames.
        assertEquals(2, grid.getAdapter().getCount());
        Drawable before = GalleryActivity2.themeLayout.getBackground();
        click(grid, 0);
        waitFor(() -> GalleryActivity2.themeLayout.getBackground() != before);
        // The frame goes on themeLayout as a new bitmap and does not reuse the main background.
        assertNotSame(GalleryActivity2.mainLayout.getBackground(), GalleryActivity2.themeLayout.getBackground());
        assertTrue(GalleryActivity2.themeLayout.getBackground() instanceof BitmapDrawable);
    }

    /** Sets the folder values as remote config would, and opens the editor's background dialog. */
    private GridView openBackgrounds(GalleryActivity2 editor) throws Exception {
        // A tattoo folder name and two server addresses, all under the server's content.server
        // host.
        AppState.tattooFolder = "designs";
        AppState.imagesFolder = "http://content.server/images/";
        AppState.backFolder = "http://content.server/back/";
        editor.findViewById(R.id.background).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // One task at a time, so the grid comes back with its adapter but before its rows are bound.
        GridView grid = null;
        // Up to 1000 tasks 20 ms apart, about twenty seconds, stopping as soon as the "back"
        // fragment's grid has an adapter.
        for (int i = 0; i < 1000 && (grid == null || grid.getAdapter() == null); i++) {
            Thread.sleep(20);
            // Only one task runs per round, so the loop stops before the rows are bound and a test
            // can change files before thumbnails load.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Fragment back = editor.getFragmentManager().findFragmentByTag("back");
            grid = back == null || back.getView() == null ? null : back.getView().findViewById(R.id.grid1);
        }
        // Fails the test if the grid never got an adapter.
        assertTrue(grid.getAdapter() != null);
        return grid;
    }

    private GalleryActivity2 openEditor() throws Exception {
        // An unnamed temporary file, so several editors in one test never collide.
        File photo = folder.newFile();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity2.class)
                .putExtra("uri", Uri.fromFile(photo).toString());
        GalleryActivity2 editor = Robolectric.buildActivity(GalleryActivity2.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Taps a grid image, waits for ColorAdjustDialog and applies it: a sticker is added on top. */
    private static void pickAndApply(GalleryActivity2 editor, GridView grid, int position) throws Exception {
        // Counted before the tap, so exactly one new overlay can be checked for.
        int stickers = GalleryActivity2.overlayViews.size();
        click(grid, position);
        // The tap loads the image in the background, and the "argb" dialog appears only after
        // that.
        waitFor(() -> editor.getFragmentManager().findFragmentByTag("argb") != null);
        editor.getFragmentManager().findFragmentByTag("argb").getView().findViewById(R.id.apply).performClick();
        idle();
        assertEquals(stickers + 1, GalleryActivity2.overlayViews.size());
        // The newest child of contentRoot must be the sticker just added.
        View added = GalleryActivity2.contentRoot.getChildAt(GalleryActivity2.contentRoot.getChildCount() - 1);
        assertTrue(added instanceof StickerView);
    }

    /** True once the list shows its rows and none of them still shows the loading spinner. */
    private static boolean spinnersStopped(AdapterView<?> rows, int count) {
        // Checks only the first count rows; a row not yet created, a spinner still showing or a
        // hidden image all mean not stopped.
        for (int i = 0; i < count; i++) {
            View row = rows.getChildAt(i);
            if (row == null || row.findViewById(R.id.img_progress).getVisibility() != View.GONE
                    || row.findViewById(R.id.img_cat).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static Dialog openCategory(RecyclerView categories, int position) {
        // The list is measured and laid out at 480×1600 by hand, so view holders exist for the
        // tapped positions; without a layout, findViewHolderForAdapterPosition returns null.
        categories.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 480, 1600);
        // The tap opens the category dialog, which the idle then lets show.
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static boolean done(Activity activity, String name) {
        // TattooStorage may return null before any download was saved.
        List<Download> downloads = new TattooStorage().getDownloads(activity);
        for (int i = 0; downloads != null && i < downloads.size(); i++) {
            // True only if a record for this name exists and is marked done.
            if (downloads.get(i).getCatname().equals(name) && downloads.get(i).getDone()) {
                return true;
            }
        }
        return false;
    }

    private static File tattooFolder(Activity activity, String name) {
        // Created if missing, so tests can copy files in and check for files before any download.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/.Tattoos/" + name);
        dir.mkdirs();
        return dir;
    }

    private static View fragmentView(Activity activity, String tag) {
        // Idling first lets the fragment transaction commit, so the tagged fragment and its view
        // exist.
        idle();
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void click(AdapterView<?> view, int position) {
        // No row view is passed; the position is given as both position and id.
        view.performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the server, Volley, Glide and the AsyncTasks answer while the main looper runs. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about twenty seconds, because the server, Volley, Glide and
        // AsyncTasks all answer from other threads.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
