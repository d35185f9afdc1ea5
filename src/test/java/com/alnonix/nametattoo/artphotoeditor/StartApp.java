/*
 * Runs the app's startup end to end for a person to watch rather than to assert. It serves the
 * sample folder, launches SplashActivity, grants whatever it asked for by calling
 * onRequestPermissionsResult directly with code 112, and polls until an intent naming a screen
 * appears. It then prints both category lists from AppState, builds that screen from its class
 * name with the same intent, and prints its visible view tree. The server is stopped in finally,
 * which also clears the proxy properties.
 */
package com.alnonix.nametattoo.artphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnonix.nametattoo.artphotoeditor.Activity.SplashActivity;
import com.alnonix.nametattoo.artphotoeditor.Data.Categories;
import com.alnonix.nametattoo.artphotoeditor.Data.CategoryList;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command: serves stubs/server/sample with the content server, starts the
 * launcher screen under Robolectric, grants its permission request as a user would, follows it to
 * the screen it opens and prints that screen. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(new File("stubs/server/sample"));
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            System.out.println("SplashActivity asks for " + String.join(", ", asked) + ": granted");
            shadowOf(splash.getApplication()).grantPermissions(asked);
            int granted = PackageManager.PERMISSION_GRANTED;
            // The three results match the three permissions SplashActivityTest sees requested.
            // This direct call skips the dialog round trip that the test goes through.
            splash.onRequestPermissionsResult(112, asked, new int[]{granted, granted, granted});
            Intent next = null;
            // Idle first so posted responses run, then take one started intent per pass.
            // Componentless intents are dropped, and the loop gives up after 30 seconds.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
                if (next != null && next.getComponent() != null) break;
                Thread.sleep(20);
            }
            if (next == null || next.getComponent() == null) throw new AssertionError("no screen opened");
            System.out.println("Colour categories: " + names(AppState.getCategories()));
            System.out.println("Black categories: " + names(AppState.getMoreCategories()));
            // The screen class comes from the intent, and passing the intent hands its extras to
            // that screen. asSubclass fails at once if the class is not an Activity.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen reached: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * A null list prints as an empty string, and the names are joined by single spaces.
     */
    private static String names(CategoryList list) {
        StringBuilder names = new StringBuilder();
        if (list != null) {
            for (Categories category : list.getCategory()) names.append(category.getCategoryName()).append(' ');
        }
        return names.toString().trim();
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A positive id is taken as a resource id and printed by its entry name. View.NO_ID is -1,
        // so a view with no id prints none.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
