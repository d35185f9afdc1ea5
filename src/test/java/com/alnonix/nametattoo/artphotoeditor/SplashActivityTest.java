/*
 * Robolectric tests that take SplashActivity from launch through its permission request to one of
 * three ends: home with both category lists filled from the content server, a no-network dialog
 * whose Ok closes the screen, or a permission snackbar. startAndAnswer is the shared first half
 * and answers request 112 as the permission dialog's result. nextScreen then reads what the
 * activity started. AppState is static and outlives a test, so the server test clears its lists
 * before it starts.
 */
package com.alnonix.nametattoo.artphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alnonix.nametattoo.artphotoeditor.Activity.AlnonixActivity;
import com.alnonix.nametattoo.artphotoeditor.Activity.SplashActivity;
import com.alnonix.nametattoo.artphotoeditor.Data.Categories;
import com.alnonix.nametattoo.artphotoeditor.Data.CategoryList;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Startup through SplashActivity (remote config, permission request 112, network, category lists). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: assertArrayEquals checks it against the request, and the results are sent
     * back under these same names.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Starts the screen, lets the remote config fetch complete, and answers its request as a user would. */
    private static SplashActivity startAndAnswer(boolean grant) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs what those steps posted, so the request is looked up only after the fetch callback
        // has had its turn.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull("refused before the user answered", activity.findViewById(R.id.snackbar_text));
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // Granting in the shadow application first keeps the activity's own permission checks
            // in line with the result sent. On denial nothing is granted.
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        }
        // The system hands the answer back as the result of the permission dialog it was asked to show.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // requestPermissions started this intent, and receiveResult hands the answer to the
        // activity as that intent's result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result, result}));
        // A second idle runs what the activity posts in reply, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next screen the activity started, past the permission requests it started; null for none. */
    private static Intent nextScreen(SplashActivity activity) {
        Intent next;
        // getNextStartedActivity removes intents in start order. This loop drops componentless
        // ones, such as the permission request, and stops at the first that names a screen or at
        // an empty queue.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static List<String> names(CategoryList list) {
        List<String> names = new ArrayList<>();
        for (Categories category : list.getCategory()) {
            names.add(category.getCategoryName());
        }
        return names;
    }

    @Test
    public void tattooModeFillsBothCategoryListsFromTheServerThenOpensHome() throws Exception {
        AppState.setCategories(null);
        AppState.setMoreCategories(null);
        // start points the JVM's HTTP proxy at a local server over the sample folder, so it must
        // come before the activity's requests. stop in finally clears the proxy again even when an
        // assertion fails.
        ContentServer server = ContentServer.start(new File("stubs/server/sample"));
        try {
            SplashActivity activity = startAndAnswer(true);
            assertEquals("tattoo", AppState.tattooFolder);
            // Volley works on its own threads and delivers on the main looper.
            Intent next = null;
            // Polls for up to 20 seconds. Each pass sleeps briefly so Volley's threads can answer,
            // idles the main looper to run the delivered callbacks, and then checks for a started
            // screen.
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                next = nextScreen(activity);
            }
            assertNotNull("home never opened", next);
            assertEquals(AlnonixActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // getCategories holds the colour list and getMoreCategories the black one. The server
            // lists category folders in name order, which fixes the orders asserted here.
            assertEquals(Arrays.asList("Flames", "Waves"), names(AppState.getCategories()));
            assertEquals(Arrays.asList("Script", "Tribal"), names(AppState.getMoreCategories()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutNetworkTheDialogsOkClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity activity = startAndAnswer(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("internet connection"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper is idled before checking that the dialog
        // closed and the activity finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(nextScreen(activity));
    }

    @Test
    public void refusedPermissionsShowTheSnackbars() {
        SplashActivity activity = startAndAnswer(false);
        TextView snackbarText = activity.findViewById(R.id.snackbar_text);
        assertEquals("Please enable permission", snackbarText.getText().toString());
        // On refusal the screen stays open and nothing is started, which leaves the user on the
        // snackbar.
        assertFalse(activity.isFinishing());
        assertNull(nextScreen(activity));
    }
}
