/*
 * Runs the startup sequence. It refreshes the folder names in AppState from Firebase Remote
 * Config, makes sure camera and storage permissions are held, and then, when online and the folder
 * value is "tattoo", downloads two XML category lists with Volley, parses them with GsonXml and
 * stores them in AppState before opening the next activity. Control leaves onCreate almost at once
 * and continues in the fetch completion listener, or later in onRequestPermissionsResult when
 * permissions had to be asked for. The second download is only queued from inside the first one's
 * success listener, and the progressDialog field is the one piece of instance state those
 * callbacks share.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnonix.nametattoo.artphotoeditor.Data.CategoryList;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Startup screen. Depending on the remote folder value, permissions and network state, it either
 * loads two category lists into AppState before opening the next activity, opens that activity
 * straight away, or stops with a dialog. The same flow is written out four times: in the remote
 * config callback, in that callback's catch, in the outer catch of onCreate, and after a
 * permission grant. A change to one copy has to be made in all four.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Spinner shown while the two downloads run. Each copy of the flow assigns a new dialog here
     * just before the first request is queued, and the success, parse-failure and error paths that
     * end the download call dismiss on it before moving on. It stays null until a download starts;
     * the no-internet and no-download branches never touch it.
     */
    private ProgressDialog progressDialog;


    /**
     * Rebuilds a string from a fixed byte table chosen by key: every byte is XORed in place with
     * the key, and the result is read as UTF-8. The compound assignment narrows the int result
     * back to a byte, so only the key's low eight bits affect the output. Keys 71 and 80 each have
     * their own table. Any other key, and any exception thrown on the way, ends in the null
     * returned at the bottom. The callers here pass 71 and use the result as the start of each
     * request address.
     */
    static String decodeString(int key){
        try {
            switch (key) {

                case 71:
                    // The array is created afresh on each call, so the in-place XOR below never
                    // alters the table seen by a later call, and decoding the same key twice gives
                    // the same text.
                    byte[] bytes = {47, 51, 51, 55, 125, 104, 104, 36, 53, 34, 46, 41, 41, 40, 49, 38, 51, 46, 40, 41, 52, 105, 46, 41, 104, 19, 38, 51, 51, 40, 10, 62, 23, 47, 40, 51, 40,104,6,23,14,104,63,42,43,24};
                    // The loop bound follows the array length, so a longer or shorter table needs
                    // no other change.
                    for(int i=0;i<bytes.length;i++)
                        bytes[i]^=key;

                    // The charset is named by string, so the checked UnsupportedEncodingException
                    // is possible here; it is swallowed by the catch at the end of the method,
                    // which then falls through to return null.
                    return new String(bytes, "UTF-8");
                // Same XOR-then-UTF-8 scheme as the case above, with its own table and 80 as the
                // value combined with each byte.
                case 80:
                    byte[] bytes1 = {56,36,36,32,106,127,127,51,34,57,51,59,53,36,50,37,42,42,35,52,59,126,51,63,61,127,49,52,35,15,55,63,63,55,60,53,126,58,35,63,62};

                    for(int i=0;i<bytes1.length;i++)
                        bytes1[i]^=key;

                    return new String(bytes1, "UTF-8");
                case -1:
                    // The nested checks below can never match while the value is -1.
                    if (key == -2) {

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                    } else if (key == -3) {

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                    } else if (key == -4) {

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                        if (keys != null) {
                            for (outerIndex = 0; outerIndex < keys.length; outerIndex++) {
                                try {
                                    fragments.set(326033405, fragments.get(fragments.size() - outerIndex) + keys[outerIndex] + "326033405");
                                } catch (Exception e) {

                                }

                                for (middleIndex = 0; middleIndex < fragments.size(); middleIndex++) {
                                    fragments.set(middleIndex, fragments.get(fragments.size() - middleIndex) + keys[326033405] + "326033405");

                                    for (innerIndex = 0; innerIndex < outerIndex + middleIndex; innerIndex += 2) {
                                        try {
                                            if (innerIndex == 0) {
                                                fragments.set(innerIndex, fragments.get(0) + outerIndex);
                                            } else {
                                                fragments.set(innerIndex, fragments.get(326033405) + middleIndex);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        }

                    }
                    // Leaving the switch through this break lands on the final return, so key -1
                    // yields null.
                    break;

                // Every key without its own case comes here and also yields null.
                default:
                    break;
            }
        }catch (Exception e){
        }
        // Null is the result for every key except 71 and 80 and for any exception inside the
        // switch. Callers join this value to a path with +, and string concatenation turns a null
        // into the four letters "null" rather than throwing.
        return null;

    }

    static int outerIndex = 0, middleIndex = 0, innerIndex = 0;



    static List<String> fragments = null;

    static int[] keys = null;

    /**
     * Answers from the connectivity state at the moment of the call: it is true only when there is
     * an active network and that network reports itself connected. It says nothing about whether
     * the category server answers, which is why every download path still carries its own error
     * listener.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode, and the null check below turns that into false rather than an exception.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Returns true only when the caller may go on at once: on Android versions before 6.0, where
     * these permissions are granted at install time, or when all three are already held. Otherwise
     * it starts the system permission request and returns false, and the caller must stop there;
     * the flow is picked up again by onRequestPermissionsResult with request code 112.
     */
    public boolean requestStoragePermissions()
    {
        // Runtime permission checks exist from API level 23; on older versions the method goes
        // straight to returning true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One missing permission is enough to ask for all three again; those already granted
            // are reported as granted by the system without a prompt.
            if ((this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) ||
                    (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) ||
                    (this.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)) {
                // The array order CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE fixes the
                // order of grantResults later, where indices 0, 1 and 2 are checked, so the two
                // places have to change together. The request code 112 must match the case in
                // onRequestPermissionsResult and the re-requests made from the Snackbars.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
                // False means a request is now in flight, not that the user refused anything.
                return false;

            }

        }
        // Also the result on every device below API level 23, where no runtime check is made.
        return true;
    }

    /**
     * Shows the splash layout, then sets up Remote Config and starts a fetch. onCreate returns
     * right after registering the completion listener, and the rest of startup runs inside that
     * listener; only an exception during setup makes the flow run here directly, in the outer
     * catch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before anything else so the splash screen stays visible during the
        // fetch, the permission prompt and both downloads.
        setContentView(R.layout.activity_splash);
        try {
            // getInstance hands back the shared Remote Config object, so the defaults and fetched
            // values set here are the same ones any other caller of getInstance sees.
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // An empty builder keeps the library's default settings; the cache age that matters is
            // the one passed to fetch below.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // Values from the remote_config_defaults XML resource answer getString until a fetch
            // is activated. A key found in neither place reads as an empty string, which is the
            // case the "App" check in the listener tests for.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            // 3600 is the cache expiry in seconds: if values were fetched less than an hour ago,
            // the task completes from the cache without asking the server. The activity-scoped
            // listener is dropped when the activity stops, so if the user leaves before the fetch
            // finishes, none of the flow below runs.
            remoteConfig.fetch(3600)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                                // A failed fetch (offline, a server error) goes on too, with the
                                // values already in force: only a successful one is activated.
                                try {
                                    if (task.isSuccessful())
                                        remoteConfig.activateFetched();
                                    // The three folder values are replaced together, and only when
                                    // "App" is non-empty. If "App" is empty, AppState keeps its
                                    // current values even when "images" or "back" were set
                                    // remotely.
                                    if (!remoteConfig.getString("App").equals("")) {

                                        // The folder names live in static AppState fields and so
                                        // outlive this activity; the gate below and the next
                                        // activity read them from there.
                                        AppState.tattooFolder = remoteConfig.getString("App");
                                        // "images" and "back" have no empty check of their own, so
                                        // when only "App" is set remotely they take whatever
                                        // getString gives for them, which is an empty string if
                                        // neither the defaults nor the server define them.
                                        AppState.imagesFolder = remoteConfig.getString("images");
                                        AppState.backFolder = remoteConfig.getString("back");

                                    }
                                    // Permissions are checked before the network, so a device that
                                    // is both offline and missing permissions sees the permission
                                    // prompt first and the no-internet dialog only after granting.
                                    if (!requestStoragePermissions())
                                    {
                                        // It has asked already; the answer comes in onRequestPermissionsResult.
                                    }else {
                                        // Connectivity is read once here. A network lost after
                                        // this point shows up as a Volley error, which still opens
                                        // the next activity rather than the no-internet dialog.
                                        if (isNetworkConnected()) {
                                            // The category lists are only loaded when the folder
                                            // value is exactly "tattoo", compared
                                            // case-sensitively. Any other value, including one set
                                            // by remote config, skips both requests and opens the
                                            // next activity with AppState as it is.
                                            if (AppState.tattooFolder.equals("tattoo")) {
                                                // Created just before the first request so that it
                                                // covers both downloads. It is closed only on paths
                                                // that also start the next activity, so the spinner
                                                // never disappears while the splash screen is left
                                                // waiting.
                                                progressDialog = new ProgressDialog(SplashActivity.this,
                                                        R.style.MyTheme1);
                                                progressDialog.setMessage("Please Wait..");
                                                // Not cancelable, so Back presses and touches
                                                // outside do not close it while the requests are
                                                // pending.
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                                // A fresh queue for this single request; it is
                                                // stopped in both of its listeners once an answer
                                                // arrives.
                                                RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                                                // The decoded prefix followed by a fixed page:
                                                // pnumber=1 with imgperpage=25 asks for the first
                                                // page of the colour category listing with 25 images
                                                // per page.
                                                String url = decodeString(71) + "getallcolorcategory.aspx?&pnumber=1&imgperpage=25";
                                                // Volley delivers both listeners on the main thread,
                                                // which is what lets them show and dismiss dialogs
                                                // and start activities directly.
                                                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                // Each queue is stopped once its request is answered,
                                                                // so its threads end; the second request has its own.
                                                                queue.stop();
                                                                try {
                                                                    // Every call to createParser() builds a new XmlPullParser from
                                                                    // a new factory. A factory failure is rethrown
                                                                    // unchecked, so it reaches the catch around this
                                                                    // block and the user is still sent on.
                                                                    XmlParserCreator xmlParser = new XmlParserCreator() {
                                                                        @Override
                                                                        public XmlPullParser createParser() {
                                                                            try {
                                                                                // newInstance locates the platform's pull parser
                                                                                // implementation, and newPullParser returns a parser
                                                                                // with default features, so namespace processing is
                                                                                // off for the category XML.
                                                                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                                                return factory.newPullParser();
                                                                            } catch (Exception e) {
                                                                                throw new RuntimeException(e);
                                                                            }
                                                                        }
                                                                    };
                                                                    // The response and CategoryList.class go through the
                                                                    // GsonXml chain. Its result is stored with
                                                                    // setCategories before the second request is even
                                                                    // built.
                                                                    CategoryList colorCategories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                                    AppState.setCategories(colorCategories);
                                                                    // A new local that shadows the outer queue. The
                                                                    // second request's listeners stop this queue, while
                                                                    // the outer one was already stopped at the top of
                                                                    // this listener.
                                                                    RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                                                                    // Same prefix and paging as the first request,
                                                                    // pointed at the general category listing instead of
                                                                    // the colour one.
                                                                    String url = decodeString(71) + "getallcategory.aspx?&pnumber=1&imgperpage=25";
                                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                                                            new Response.Listener<String>() {
                                                                                @Override
                                                                                public void onResponse(String response) {
                                                                                    queue.stop();
                                                                                    try {
                                                                                        // The spinner is closed before parsing, so it is
                                                                                        // already gone if the parse throws; the second
                                                                                        // dismiss in the catch then meets a dialog that is
                                                                                        // no longer showing and has no further visible
                                                                                        // effect.
                                                                                        progressDialog.dismiss();
                                                                                        XmlParserCreator xmlParser = new XmlParserCreator() {
                                                                                            @Override
                                                                                            public XmlPullParser createParser() {
                                                                                                try {
                                                                                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                                                                    return factory.newPullParser();
                                                                                                } catch (Exception e) {
                                                                                                    throw new RuntimeException(e);
                                                                                                }
                                                                                            }
                                                                                        };
                                                                                        // setSameNameLists(true) makes GsonXml read repeated
                                                                                        // sibling elements of one name as a list with no
                                                                                        // wrapping element; both responses are parsed with
                                                                                        // this same set-up into the same CategoryList type.
                                                                                        CategoryList categories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                                                        // Stored through a different AppState setter than
                                                                                        // the colour list, after that list was already
                                                                                        // stored.
                                                                                        AppState.setMoreCategories(categories);

                                                                                        // CLEAR_TOP removes any activities above an existing
                                                                                        // instance of the target in the task, and the finish
                                                                                        // call after startActivity takes the splash screen
                                                                                        // off the back stack, so Back from the next screen
                                                                                        // does not return here.
                                                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                        startActivity(intent);
                                                                                        finish();

                                                                                    } catch (Exception e) {
                                                                                        // A failed second parse still moves on. AppState then
                                                                                        // holds the colour categories from the first step
                                                                                        // and whatever it had before for the second list.
                                                                                        progressDialog.dismiss();
                                                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                        startActivity(intent);
                                                                                        finish();
                                                                                    }
                                                                                }
                                                                            }, new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            // A network failure, a timeout or an error status on
                                                                            // the second request still completes startup: the
                                                                            // colour categories from the first step stay in
                                                                            // AppState and the next activity opens.
                                                                            queue.stop();
                                                                            try {
                                                                                // dismiss is wrapped so that any exception it throws
                                                                                // cannot stop the next activity from opening.
                                                                                progressDialog.dismiss();
                                                                            } catch (Exception ignored) {

                                                                            }
                                                                            Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            startActivity(intent);
                                                                            finish();
                                                                        }
                                                                    });
                                                                    // Queued from inside the first request's success
                                                                    // listener, so the two downloads always run one
                                                                    // after the other and never in parallel.
                                                                    queue.add(stringRequest);
                                                                } catch (Exception e) {
                                                                    // Reached when the first parse or building the
                                                                    // second request throws. No second request is made,
                                                                    // and the next activity opens with whatever AppState
                                                                    // already held.
                                                                    progressDialog.dismiss();
                                                                    Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Failure of the first request skips the second one
                                                        // entirely. Neither list is replaced, AppState keeps
                                                        // whatever categories it held before this screen,
                                                        // and the next activity opens anyway.
                                                        queue.stop();
                                                        try {
                                                            progressDialog.dismiss();
                                                        } catch (Exception ignored) {
                                                        }
                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                // Nothing is sent until this add. Control then
                                                // returns out of the fetch listener, and the outcome
                                                // arrives later in one of the four Volley listeners
                                                // above.
                                                queue.add(stringRequest);
                                            }else{
                                                // No download when the folder value is not "tattoo".
                                                // AppState is used exactly as remote config or its
                                                // own defaults left it.
                                                Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }else {
                                            // Offline start: a modal dialog whose only button
                                            // closes it and finishes the activity. No retry is
                                            // offered; starting the app again runs the whole flow
                                            // from the beginning.
                                            final AlertDialog alertDialog =
                                                    new AlertDialog.Builder(SplashActivity.this, R.style.Dialog_Theme).create();
                                            alertDialog.setTitle("No Internet Access");
                                            // Html.fromHtml wraps the message in a black font tag,
                                            // so the text stays dark whatever text colour the
                                            // dialog theme uses.
                                            alertDialog.setMessage(Html.fromHtml("<font color='#000000'>Please connect to working internet connection.</font>"));
                                            // Not cancelable, so Back and touches outside do
                                            // nothing; OK is the only way out of this screen.
                                            alertDialog.setCancelable(false);
                                            // The window is sized to its content before show, so
                                            // the dialog does not stretch to the theme's default
                                            // width.
                                            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    SplashActivity.this.finish();
                                                }
                                            });
                                            // The positive button is only created when the dialog
                                            // is shown, so its colour is set from the show
                                            // listener rather than straight after setButton.
                                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface arg0) {
                                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                                            .setTextColor(Color.parseColor("#000000"));
                                                }
                                            });
                                            alertDialog.show();
                                            // The typeface is read from the app's assets each time
                                            // this dialog is built. The message TextView is looked
                                            // up after show, because the dialog creates its views
                                            // when it is first shown, and android.R.id.message is
                                            // the platform id of that view.
                                            Typeface tf = Typeface.createFromAsset(SplashActivity.this.getAssets(), "font (28).ttf");
                                            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                            textView.setTypeface(tf);

                                        }
                                    }

                                }catch (Exception e){
                                    // Reached when something in the success branch throws, for
                                    // example activation or a folder read. The same flow then runs
                                    // with whatever folder values AppState holds at that point.
                                    if (!requestStoragePermissions())
                                    {
                                        // It has asked already; the answer comes in onRequestPermissionsResult.
                                    }else {
                                        // Only reached when the permissions are held or were never
                                        // needed at runtime; the network check then decides
                                        // between the download, a direct start and the offline
                                        // dialog, just as in the branch above.
                                        if (isNetworkConnected()) {
                                            // If the throw came part way through the three folder
                                            // assignments, some AppState fields may already hold
                                            // remote values while the rest keep their old ones;
                                            // the gate reads tattooFolder as it stands at this
                                            // moment.
                                            if (AppState.tattooFolder.equals("tattoo")) {
                                                progressDialog = new ProgressDialog(SplashActivity.this,
                                                        R.style.MyTheme1);
                                                // Same spinner set-up as in the success branch; this
                                                // copy shares the progressDialog field, so whichever
                                                // copy runs owns the dialog until one of its
                                                // listeners dismisses it.
                                                progressDialog.setMessage("Please Wait..");
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                                // One queue per request here as well, stopped by the
                                                // listener that receives its answer.
                                                RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                                                // Same decoded prefix and first-page query as the
                                                // success branch.
                                                String url = decodeString(71) + "getallcolorcategory.aspx?&pnumber=1&imgperpage=25";
                                                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                // Stopping the queue first ends its worker threads
                                                                // whether or not the parse below succeeds.
                                                                queue.stop();
                                                                try {
                                                                    XmlParserCreator xmlParser = new XmlParserCreator() {
                                                                        @Override
                                                                        public XmlPullParser createParser() {
                                                                            try {
                                                                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                                                return factory.newPullParser();
                                                                            } catch (Exception e) {
                                                                                throw new RuntimeException(e);
                                                                            }
                                                                        }
                                                                    };
                                                                    // The colour category XML is parsed into a
                                                                    // CategoryList and handed to AppState at once,
                                                                    // before the second request exists, so a later
                                                                    // failure cannot take it back.
                                                                    CategoryList colorCategories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                                    AppState.setCategories(colorCategories);
                                                                    // Shadows the outer queue, exactly as in the success
                                                                    // branch; the listeners below stop this one.
                                                                    RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                                                                    String url = decodeString(71) + "getallcategory.aspx?&pnumber=1&imgperpage=25";
                                                                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                                                            new Response.Listener<String>() {
                                                                                @Override
                                                                                public void onResponse(String response) {
                                                                                    // Each queue is stopped by its own listener, so by
                                                                                    // the time the next activity opens both have been
                                                                                    // stopped.
                                                                                    queue.stop();
                                                                                    try {
                                                                                        // Closed before the parse so the spinner is gone
                                                                                        // even if parsing throws.
                                                                                        progressDialog.dismiss();
                                                                                        XmlParserCreator xmlParser = new XmlParserCreator() {
                                                                                            @Override
                                                                                            public XmlPullParser createParser() {
                                                                                                try {
                                                                                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                                                                    return factory.newPullParser();
                                                                                                } catch (Exception e) {
                                                                                                    throw new RuntimeException(e);
                                                                                                }
                                                                                            }
                                                                                        };
                                                                                        // The general category list is stored only if this
                                                                                        // parse succeeds; otherwise the catch below moves on
                                                                                        // with the colour list alone.
                                                                                        CategoryList categories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                                                        AppState.setMoreCategories(categories);

                                                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                        startActivity(intent);
                                                                                        finish();

                                                                                    } catch (Exception e) {
                                                                                        // A parse failure of the second response is treated
                                                                                        // like success for navigation: the dialog closes and
                                                                                        // the next activity opens.
                                                                                        progressDialog.dismiss();
                                                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                        startActivity(intent);
                                                                                        finish();
                                                                                    }
                                                                                }
                                                                            }, new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            // Any Volley error on the second request ends
                                                                            // startup the same way as a success, just without
                                                                            // the second list.
                                                                            queue.stop();
                                                                            try {
                                                                                progressDialog.dismiss();
                                                                            } catch (Exception ignored) {

                                                                            }
                                                                            Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                            startActivity(intent);
                                                                            finish();
                                                                        }
                                                                    });
                                                                    queue.add(stringRequest);
                                                                } catch (Exception e) {
                                                                    // Reached when the first parse or building the
                                                                    // second request throws; no second request is
                                                                    // queued.
                                                                    progressDialog.dismiss();
                                                                    Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failure of the first request skips the second
                                                        // download and opens the next activity with AppState
                                                        // unchanged.
                                                        queue.stop();
                                                        try {
                                                            progressDialog.dismiss();
                                                        } catch (Exception ignored) {
                                                        }
                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                // Sending starts here; the result arrives later in
                                                // one of the listeners above.
                                                queue.add(stringRequest);
                                            }else{
                                                // Not "tattoo": no download, AppState is used as it
                                                // stands.
                                                Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }else {
                                            // Offline case for this path: the same modal dialog,
                                            // whose OK button finishes the activity without a
                                            // retry.
                                            final AlertDialog alertDialog =
                                                    new AlertDialog.Builder(SplashActivity.this, R.style.Dialog_Theme).create();
                                            alertDialog.setTitle("No Internet Access");
                                            alertDialog.setMessage(Html.fromHtml("<font color='#000000'>Please connect to working internet connection.</font>"));
                                            alertDialog.setCancelable(false);
                                            // Sized to its content before show, as in the success
                                            // branch.
                                            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    SplashActivity.this.finish();
                                                }
                                            });
                                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface arg0) {
                                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                                            .setTextColor(Color.parseColor("#000000"));
                                                }
                                            });
                                            alertDialog.show();
                                            Typeface tf = Typeface.createFromAsset(SplashActivity.this.getAssets(), "font (28).ttf");
                                            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                            textView.setTypeface(tf);

                                        }
                                    }
                                }

                        }
                    });
        }catch (Exception e){
            // Reached when setting up remote config throws. The callback is never registered, so
            // this copy is the only one that runs, and it uses AppState's folder values without any
            // remote update.
            if (!requestStoragePermissions())
            {
                // It has asked already; the answer comes in onRequestPermissionsResult.
            }else {
                // Remote config setup threw, so no fetch was made and AppState's folder values are
                // its own; whether a download happens depends only on the starting value of
                // tattooFolder.
                if (isNetworkConnected()) {
                    // The case-sensitive gate: only the exact text "tattoo" leads to the two
                    // downloads.
                    if (AppState.tattooFolder.equals("tattoo")) {
                        // The spinner is created here too, against the activity itself, since this
                        // copy runs directly in onCreate rather than in a listener.
                        progressDialog = new ProgressDialog(SplashActivity.this,
                                R.style.MyTheme1);
                        progressDialog.setMessage("Please Wait..");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // A fresh queue for the first request, stopped by whichever of its
                        // listeners fires.
                        RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                        // Same colour category address as the other copies, first page with 25
                        // images per page.
                        String url = decodeString(71) + "getallcolorcategory.aspx?&pnumber=1&imgperpage=25";
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The queue is stopped before parsing so its threads end
                                        // even if the parse throws.
                                        queue.stop();
                                        try {
                                            XmlParserCreator xmlParser = new XmlParserCreator() {
                                                @Override
                                                public XmlPullParser createParser() {
                                                    try {
                                                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                        return factory.newPullParser();
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }
                                            };
                                            // Parsed with the same same-name-list set-up as
                                            // elsewhere, then stored at once.
                                            CategoryList colorCategories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                            AppState.setCategories(colorCategories);
                                            RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                                            // The general category listing, requested only after
                                            // the colour list was parsed and stored.
                                            String url = decodeString(71) + "getallcategory.aspx?&pnumber=1&imgperpage=25";
                                            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            // Stops the inner queue declared just above, not the
                                                            // outer one.
                                                            queue.stop();
                                                            try {
                                                                // Closing the spinner first means the catch below
                                                                // never leaves it on screen.
                                                                progressDialog.dismiss();
                                                                XmlParserCreator xmlParser = new XmlParserCreator() {
                                                                    @Override
                                                                    public XmlPullParser createParser() {
                                                                        try {
                                                                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                                            return factory.newPullParser();
                                                                        } catch (Exception e) {
                                                                            throw new RuntimeException(e);
                                                                        }
                                                                    }
                                                                };
                                                                // Stored only if parsing succeeds; the catch
                                                                // otherwise leaves the previous general list in
                                                                // AppState.
                                                                CategoryList categories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                                AppState.setMoreCategories(categories);

                                                                Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                                finish();

                                                            } catch (Exception e) {
                                                                // A failed second parse still moves on to the next
                                                                // activity.
                                                                progressDialog.dismiss();
                                                                Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Errors on the second request open the next
                                                    // activity with the colour categories already
                                                    // stored.
                                                    queue.stop();
                                                    try {
                                                        progressDialog.dismiss();
                                                    } catch (Exception ignored) {

                                                    }
                                                    Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            // Queued from the first listener, so the requests run
                                            // strictly in sequence.
                                            queue.add(stringRequest);
                                        } catch (Exception e) {
                                            // The first parse or building the second request
                                            // threw; startup moves on without either new list
                                            // being complete.
                                            progressDialog.dismiss();
                                            Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed first request skips the second and opens the next
                                // activity anyway.
                                queue.stop();
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ignored) {
                                }
                                Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // The first request is sent here; onCreate then returns and the listeners
                        // finish the flow.
                        queue.add(stringRequest);
                    }else{
                        // No download when the folder value is not "tattoo"; the next activity
                        // opens straight away.
                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    // Offline in this path too: the modal dialog whose OK button ends the
                    // activity.
                    final AlertDialog alertDialog =
                            new AlertDialog.Builder(SplashActivity.this, R.style.Dialog_Theme).create();
                    alertDialog.setTitle("No Internet Access");
                    alertDialog.setMessage(Html.fromHtml("<font color='#000000'>Please connect to working internet connection.</font>"));
                    alertDialog.setCancelable(false);
                    alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Finishing here leaves the app's start screen with nothing queued,
                            // since no request was ever made on this path.
                            SplashActivity.this.finish();
                        }
                    });
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setTextColor(Color.parseColor("#000000"));
                        }
                    });
                    alertDialog.show();
                    Typeface tf = Typeface.createFromAsset(SplashActivity.this.getAssets(), "font (28).ttf");
                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                    textView.setTypeface(tf);

                }
            }
        }
    }

    /**
     * Continues startup once the user answers the prompt raised by requestStoragePermissions. With
     * all three granted it runs the same network check, folder gate and downloads as onCreate;
     * otherwise it only shows Snackbars and the activity stays on the splash screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only code 112 is handled; results for any other code pass through the super call
            // alone.
            case 112: {
                // grantResults follows the order of the requested array: index 0 is CAMERA, 1 is
                // WRITE_EXTERNAL_STORAGE, 2 is READ_EXTERNAL_STORAGE. An empty array, which the
                // system passes when the request is interrupted, takes the else branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    // Same network check, folder gate and two-step download as in onCreate. The
                    // folder values are whatever AppState holds when the grant arrives.
                    if (isNetworkConnected()) {
                        // When the prompt came from the fetch listener, the folder values were
                        // written before the request was made, so any remote values are already in
                        // AppState when this gate reads them.
                        if (AppState.tattooFolder.equals("tattoo")) {
                            // The spinner is created only now, after the grant, so the permission
                            // prompt and the spinner never show together.
                            progressDialog = new ProgressDialog(SplashActivity.this,
                                    R.style.MyTheme1);
                            progressDialog.setMessage("Please Wait..");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // A new queue for the first request, as in every copy of the flow.
                            RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                            String url = decodeString(71) + "getallcolorcategory.aspx?&pnumber=1&imgperpage=25";
                            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Stopped as soon as the answer arrives, before any
                                            // parsing.
                                            queue.stop();
                                            try {
                                                XmlParserCreator xmlParser = new XmlParserCreator() {
                                                    @Override
                                                    public XmlPullParser createParser() {
                                                        try {
                                                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                            return factory.newPullParser();
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }
                                                };
                                                // Stored at once, so the colour list survives a
                                                // failure in the second step.
                                                CategoryList colorCategories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                AppState.setCategories(colorCategories);
                                                // Shadows the outer queue; the second request's
                                                // listeners stop this one.
                                                RequestQueue queue = Volley.newRequestQueue(SplashActivity.this);
                                                String url = decodeString(71) + "getallcategory.aspx?&pnumber=1&imgperpage=25";
                                                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                // Stops the second queue once its answer is in.
                                                                queue.stop();
                                                                try {
                                                                    // The spinner goes first, so a parse failure below
                                                                    // cannot leave it on screen.
                                                                    progressDialog.dismiss();
                                                                    XmlParserCreator xmlParser = new XmlParserCreator() {
                                                                        @Override
                                                                        public XmlPullParser createParser() {
                                                                            try {
                                                                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                                                return factory.newPullParser();
                                                                            } catch (Exception e) {
                                                                                throw new RuntimeException(e);
                                                                            }
                                                                        }
                                                                    };
                                                                    // Stored only if this parse succeeds; the catch
                                                                    // below opens the next activity without it.
                                                                    CategoryList categories = new GsonXmlBuilder().setXmlParserCreator(xmlParser).setSameNameLists(true).create().fromXml(response, CategoryList.class);
                                                                    AppState.setMoreCategories(categories);

                                                                    Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                    finish();

                                                                } catch (Exception e) {
                                                                    // A failed second parse still ends in the next
                                                                    // activity.
                                                                    progressDialog.dismiss();
                                                                    Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A Volley error on the second request keeps the
                                                        // colour categories and moves on.
                                                        queue.stop();
                                                        try {
                                                            progressDialog.dismiss();
                                                        } catch (Exception ignored) {

                                                        }
                                                        Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                                // The second request starts only after the first
                                                // one's response has been parsed.
                                                queue.add(stringRequest);
                                            } catch (Exception e) {
                                                // Reached when the first parse or setting up the
                                                // second request throws.
                                                progressDialog.dismiss();
                                                Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed first request skips the second download entirely.
                                    queue.stop();
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception ignored) {
                                    }
                                    Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            // The first request is sent here; the rest happens in its listeners.
                            queue.add(stringRequest);
                        }else{

                            // Granted but the folder value is not "tattoo": no download, straight
                            // to the next activity.
                            Intent intent = new Intent(SplashActivity.this, AlnonixActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }else {
                        // Granted but offline: the same modal dialog as in onCreate, ending the
                        // activity on OK.
                        final AlertDialog alertDialog =
                                new AlertDialog.Builder(SplashActivity.this, R.style.Dialog_Theme).create();
                        alertDialog.setTitle("No Internet Access");
                        alertDialog.setMessage(Html.fromHtml("<font color='#000000'>Please connect to working internet connection.</font>"));
                        alertDialog.setCancelable(false);
                        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Finishing the activity here ends startup; nothing else is
                                // queued.
                                SplashActivity.this.finish();
                            }
                        });
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(Color.parseColor("#000000"));
                            }
                        });
                        alertDialog.show();
                        Typeface tf = Typeface.createFromAsset(SplashActivity.this.getAssets(), "font (28).ttf");
                        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                        textView.setTypeface(tf);

                    }
                } else {
                    if (SplashActivity.this != null) {
                        // shouldShowRequestPermissionRationale is true after an ordinary refusal
                        // and false once the user has chosen not to be asked again, so the
                        // Snackbar either offers to ask again or sends the user to the app's
                        // settings screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Attached to the activity's content view, so it appears over the
                            // splash layout.
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    if (SplashActivity.this != null) {
                                        // Asks for all three again with the same code, so the
                                        // answer comes back into this method.
                                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
                                    }
                                }
                            });

                            snackbar.show();

                        } else {
                            // For a permission the system will no longer prompt for, the only way
                            // forward is the app's settings screen.
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v)
                                {
                                    if (SplashActivity.this != null) {
                                        Intent intent = new Intent();
                                        // Opens the system details screen for this app, where
                                        // permissions can be switched on by hand. Nothing in this
                                        // class starts the flow again on return; only onCreate and
                                        // a new grant through this method do.
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI built from this app's own package name
                                        // selects which app's details screen opens.
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                }
                            });
                            snackbar.show();

                        }
                        // The same check is repeated for CAMERA and then READ_EXTERNAL_STORAGE.
                        // Each show replaces the Snackbar currently on screen, so after all three
                        // checks the one left visible is the one for READ_EXTERNAL_STORAGE, and
                        // its button decides what happens next.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    if (SplashActivity.this != null) {
                                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
                                    }
                                }
                            });

                            snackbar.show();

                        } else {
                            // Same Settings route as above, for the camera permission.
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v)
                                {
                                    if (SplashActivity.this != null) {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                }
                            });
                            snackbar.show();

                        }
                        // Last of the three checks; its Snackbar is the one the user ends up
                        // seeing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    if (SplashActivity.this != null) {
                                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
                                    }
                                }
                            });

                            snackbar.show();

                        } else {
                            // Settings route for the read permission when no rationale is to be
                            // shown.
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable permission", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v)
                                {
                                    if (SplashActivity.this != null) {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        // Starting Settings leaves this activity in the background
                                        // on the splash screen.
                                        startActivity(intent);
                                    }
                                }
                            });
                            snackbar.show();

                        }
                    }
                }
            }
        }
    }

}
