// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry here serves.
// It keeps the defaults read from an xml resource and the values published to it (publish() stands for
// the console); fetch() takes the published values as pending, and getString sees them after activateFetched().
// Like the real service, a fetch fails while the device has no network.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> published = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Stands for the console: the value reaches the app at its next fetch and activation. */
    public static synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    /**
     * Ignores the settings; the real one applies them, such as developer mode, which relaxes fetch
     * throttling.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads a defaults xml: <defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap>. */
    public void setDefaults(int xmlResId) {
        try {
            XmlResourceParser parser = application().getResources().getXml(xmlResId);
            String tag = null, key = null, value = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("entry")) key = value = null;
                } else if (ev == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (ev == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null)
                        defaults.put(key, value == null ? "" : value);
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the defaults resource " + xmlResId, e);
        }
    }

    /** getInstance() takes no Context, so the running application is used. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * cacheExpirationSeconds is ignored and the returned task is already complete. The real fetch
     * runs asynchronously and may keep cached values younger than that age without asking the
     * server.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        NetworkInfo network = ((ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new IOException("No network to fetch from"));
        }
        synchronized (FirebaseRemoteConfig.class) {
            fetched = new HashMap<>(published);
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values visible; false when nothing was fetched since the last call. */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }
}
