/*
 * Shows a list of tattoo categories and, for a chosen category, a dialog of its images that can be
 * saved one after another under external storage. The category list comes from AppState when it is
 * cached there; otherwise an XML feed is fetched with Volley and parsed with GsonXml into
 * MoreTattoos, whose categories are cached and handed to CatAdapter. Tapping a row opens
 * showCategoryDialog, which builds the image URLs from the category's template and count. It then
 * picks a saved-file grid, a live progress grid, a resume offer or a plain URL grid from the
 * stored Download record and the task in AppState.downloadTask. ImageDownloadTask saves one image
 * per run and starts the next, sharing tattooMap and tattooAdapter with the dialog so the progress
 * bar follows the image being saved. Leaving through back or home shows an interstitial ad when
 * one is ready.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Data.Cat;
import com.alnonix.nametattoo.artphotoeditor.Data.Download;
import com.alnonix.nametattoo.artphotoeditor.Data.MoreTattoos;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.TattooStorage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TattooGalleryActivity extends AppCompatActivity {
    /**
     * Besides showing the categories, this view turns a tapped row back into its position, which
     * showCategoryDialog uses as an index into AppState.getCats().
     */
    private RecyclerView categoryList;
    /**
     * Set once per successful load, from the cache or from the parsed feed; it stays null when the
     * fetch fails, so the list then shows nothing.
     */
    private CatAdapter catAdapter;
    /**
     * Loaded from the assets folder in onCreate and applied only to the toolbar title.
     */
    private Typeface fontFace;
    /**
     * Requested once in onCreate so it may be loaded by the time the user leaves; back and home
     * show it only if isLoaded() is true by then.
     */
    private InterstitialAd interstitialAd;
    /**
     * Adapter of the URL grid built most recently by showCategoryDialog; the download button and
     * ImageDownloadTask call notifyDataSetChanged on it after changing tattooMap. A dialog that
     * lists saved files does not replace it, so it can still point at an earlier dialog's grid.
     */
    private TattooAdapter tattooAdapter;
    /**
     * Holds at most one entry: the key is the index whose progress bar is shown, or null for none,
     * and the value is the URL list of the category on screen. showCategoryDialog replaces it with
     * a new map whenever it builds a URL grid, and the adapter keeps that same map, so a clear()
     * and put() followed by notifyDataSetChanged moves the bar without rebuilding the adapter.
     */
    private HashMap<Integer, ArrayList<String>> tattooMap = new HashMap<>();
    /**
     * Set when a stored download is unfinished and no task is running. The download button then
     * restarts at pendingPos instead of 0. Each dialog starts with it cleared, so a resume found
     * by one dialog never reaches another category.
     */
    private Boolean pendingSave = false;
    /**
     * The index stored in the category's Download record; it only has meaning while pendingSave is
     * true, and the download button then uses it to index tattooUrls and to name the file.
     */
    private int pendingPos;

    /**
     * Builds the toolbar, ads and category list, then fills the list from the cached categories or
     * from the feed; every branch must end by setting catAdapter or showing the error toast.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoogallery);
        // ImageDownloadTask reads Universal Image Loader's disk cache, which needs the loader started.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
        }
        // The interstitial is requested right away because onBackPressed and onOptionsItemSelected
        // only show it when it has already loaded.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.Admob_Intrestial1));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        // The native ad view is made visible only in onAdLoaded; the other callbacks do nothing,
        // so a failed load leaves the view as the layout sets it.
        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            public void onAdOpened() {
            }
        });
        // The toolbar replaces the action bar so its home button reaches onOptionsItemSelected as
        // android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        title.setText("Tattoo Store");
        // createFromAsset reads the font file from the APK's assets; the typeface is kept in a
        // field but is set only on the title.
        fontFace = Typeface.createFromAsset(getAssets(), "font (28).ttf");
        title.setTypeface(fontFace);

        categoryList = (RecyclerView) findViewById(R.id.saved_ll);
        // Fixed size lets RecyclerView skip re-measuring the list when the adapter contents
        // change.
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new LinearLayoutManager(this));

        // A category list cached in AppState by an earlier fetch in this process is reused, so
        // reopening the screen needs no network call; any exception thrown while using the cache
        // falls to the catch below, which runs the same fetch.
        try {
            if (AppState.getCats() != null) {
                catAdapter = new CatAdapter(AppState.getCats());
                categoryList.setAdapter(catAdapter);
            } else {
                // The dialog cannot be cancelled, so the user waits until the success or error
                // listener dismisses it; every path through both listeners calls dismiss().
                final ProgressDialog pd = new ProgressDialog(TattooGalleryActivity.this, R.style.MyTheme1);
                pd.setMessage("Please Wait..");
                pd.setCancelable(false);
                pd.show();
                // A new Volley queue is created for this one request; the listeners run on the
                // main thread, so they can touch views directly.
                RequestQueue queue = Volley.newRequestQueue(TattooGalleryActivity.this);
                // The feed address is produced by decodeString(71); any other key yields null.
                StringRequest stringRequest = new StringRequest(decodeString(71),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // All parsing is done in parseTattoos so that its try block turns
                                // any parse failure into the same toast as a network error.
                                parseTattoos(response);
                            }

                            public void parseTattoos(String response) {
                                try {
                                    // The progress dialog is dismissed before parsing, so it
                                    // closes even when the parse below throws.
                                    pd.dismiss();
                                    // createParser() hands out a new XmlPullParser from the standard factory.
                                    // A factory failure is rethrown unchecked so the catch below
                                    // shows the error toast.
                                    XmlParserCreator parserCreator = new XmlParserCreator() {
                                        @Override
                                        public XmlPullParser createParser() {
                                            try {
                                                return XmlPullParserFactory.newInstance().newPullParser();
                                            } catch (Exception e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    };
                                    // setSameNameLists(true) makes GsonXml read repeated sibling
                                    // elements of the same name as one list, which is how the
                                    // categories arrive; the result is the MoreTattoos root whose
                                    // getCat() list drives the screen.
                                    MoreTattoos moreTattoos = new GsonXmlBuilder().setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response, MoreTattoos.class);
                                    // The cache and the adapter are given the same list, which
                                    // keeps row positions in step with the indices
                                    // showCategoryDialog reads from AppState.getCats().
                                    AppState.setCats(moreTattoos.getCat());
                                    catAdapter = new CatAdapter(moreTattoos.getCat());
                                    categoryList.setAdapter(catAdapter);
                                } catch (Exception e) {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                queue.add(stringRequest);

            }
        } catch (Exception e) {
            // Same fetch and parse as the branch above, run when reading the cache threw; success
            // also refills the cache.
            final ProgressDialog pd = new ProgressDialog(TattooGalleryActivity.this, R.style.MyTheme1);
            pd.setMessage("Please Wait..");
            pd.setCancelable(false);
            pd.show();
            RequestQueue queue = Volley.newRequestQueue(TattooGalleryActivity.this);
            StringRequest stringRequest = new StringRequest(decodeString(71),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseTattoos(response);
                        }

                        public void parseTattoos(String response) {
                            try {
                                pd.dismiss();
                                XmlParserCreator parserCreator = new XmlParserCreator() {
                                    @Override
                                    public XmlPullParser createParser() {
                                        try {
                                            return XmlPullParserFactory.newInstance().newPullParser();
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                };
                                MoreTattoos moreTattoos = new GsonXmlBuilder().setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response, MoreTattoos.class);
                                AppState.setCats(moreTattoos.getCat());
                                catAdapter = new CatAdapter(moreTattoos.getCat());
                                categoryList.setAdapter(catAdapter);
                            } catch (Exception e) {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.",
                            Toast.LENGTH_SHORT).show();
                }
            });
            queue.add(stringRequest);
        }
    }

    // XOR-decodes the stored bytes with the key; the other branches never change the result
    static String decodeString(int key) {
        try {
            // Only key 71 leads to a returned string; the bytes are rebuilt in a new array on each
            // call, so decoding them in place never affects a later call.
            if (key == 71) {
                byte[] bytes = new byte[]{47, 51, 51, 55, 125, 104, 104, 36, 53, 46, 36, 44, 34, 51, 37, 50, 61, 61, 52,
                        35, 44, 105, 36, 40, 42, 104, 51, 38, 51, 51, 40, 40, 52, 105, 63, 42, 43};
                // Each byte is XORed with the key, and applying the same key twice gives back the
                // stored byte.
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= key;
                }
                // The decoded bytes are read as UTF-8; an encoding failure would be swallowed by
                // the outer catch and give null.
                return new String(bytes, "UTF-8");
            } else if (key == -1) {
                if (key == -2) {
                    if ((codes != null)) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                } else if (key == -3) {
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                } else if (key == -4) {
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    if (codes != null) {
                        for (rowIndex = 0; rowIndex < codes.length; rowIndex++) {
                            try {
                                pieces.set(969967695, (pieces.get(pieces.size() - rowIndex) + codes[rowIndex] + "969967695"));
                            } catch (Exception e) {
                            }
                            for (colIndex = 0; colIndex < pieces.size(); colIndex++) {
                                pieces.set(colIndex, (pieces.get(pieces.size() - colIndex) + codes[969967695] + "969967695"));
                                for (pairIndex = 0; pairIndex < rowIndex + colIndex; pairIndex += 2) {
                                    try {
                                        if (pairIndex == 0)
                                            pieces.set(pairIndex, (pieces.get(0) + rowIndex));
                                        else pieces.set(pairIndex, (pieces.get(969967695) + colIndex));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Every key other than 71, and any exception in the 71 branch, ends here with null.
        return null;
    }

    static List<String> pieces = null;
    static int[] codes = null;
    static int rowIndex = 0;
    static int colIndex = 0;
    static int pairIndex = 0;

    /**
     * Opens the image dialog for the category at catPosition, an index into AppState.getCats(),
     * which must be non-null and hold that index. It builds the URL list, picks one of the display
     * cases from the stored Download record, wires the download, add and remove buttons, and shows
     * the dialog last.
     */
    private void showCategoryDialog(final int catPosition) {
        pendingSave = false;
        final Dialog dialog = new Dialog(TattooGalleryActivity.this);
        // No title bar and a transparent window background, so only the dialog1 layout's own
        // background is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog1);
        final RecyclerView rView = (RecyclerView) dialog.findViewById(R.id.rview);
        final TextView catName = (TextView) dialog.findViewById(R.id.catname);
        final LinearLayout add = (LinearLayout) dialog.findViewById(R.id.add);
        final LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.delete);
        final LinearLayout download = (LinearLayout) dialog.findViewById(R.id.download);
        catName.setText(AppState.getCats().get(catPosition).getName());
        // The stored count is a string and one is added, so the indices run from 0 to the count
        // inclusive; for example a count of "5" gives 6 URLs, indices 0 to 5. A value that isn't a
        // decimal integer throws NumberFormatException out of this method before the dialog is
        // shown.
        int totalTattoo = Integer.parseInt(AppState.getCats().get(catPosition).getTattos()) + 1;

        String tattooTemplate = AppState.getCats().get(catPosition).getTattooimage();

        final ArrayList<String> tattooUrls = new ArrayList<>();

        for (int i = 0; i < totalTattoo; i++) {
            // Each occurrence of the marker "hamojha" in the template is replaced by the index; a
            // template without the marker yields the same URL for every index.
            tattooUrls.add(tattooTemplate.replace("hamojha", String.valueOf(i)));
        }
        // Images for a category go to <external storage>/<app name>/.Tattoos/<category name>; the
        // category name comes from the feed, so the path is checked before use.
        final String saveDir = Environment.getExternalStorageDirectory() + (File.separator + getString(R.string.app_name) + "/.Tattoos/" + AppState.getCats().get(catPosition).getName());
        File folder = new File(saveDir);
        // The folder is created only when its canonical path stays inside the .Tattoos base;
        // otherwise it is not created and ImageDownloadTask refuses to write there too.
        if (!folder.exists() && isInsideTattooFolder(folder)) {
            folder.mkdirs();
        }
        try {
            // Records are matched by category name, not by position, so they still apply if the
            // feed reorders its categories; null means no record has been stored.
            ArrayList<Download> downloads = new TattooStorage().getDownloads(TattooGalleryActivity.this);
            if (downloads != null) {
                int pos = -1;
                // The first record whose name matches wins; any later record with the same name is
                // ignored.
                for (int i = 0; i < downloads.size(); i++) {
                    if (downloads.get(i).getCatname().equals(AppState.getCats().get(catPosition).getName())) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    // A finished category is shown from disk with no download button while its
                    // folder holds files. A folder emptied since (recreated above) shows the URL
                    // grid with the button, so the images can be downloaded again; a folder that
                    // can't be listed throws into the outer catch, which shows the same.
                    if (downloads.get(pos).getDone() && new File(saveDir).list().length > 0) {
                        // Download button is hidden because every image is already on disk.
                        Log.e("donee","donee");
                        download.setVisibility(View.GONE);
                        ArrayList<File> files = new ArrayList<>();
                        File directory = new File(saveDir);
                        // Only .png files are shown; listFiles() gives no ordering guarantee, so
                        // the grid may not follow the image indices.
                        for (final File file : directory.listFiles()) {
                            if (file.getName().endsWith(".png")) {
                                files.add(file);
                            }
                        }
                        rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                        // This files-mode adapter is not stored in tattooAdapter and gets no
                        // tattooMap, so no progress bar is shown and a running chain cannot notify
                        // it.
                        rView.setAdapter(new TattooAdapter(files));
                    } else {
                        if(!downloads.get(pos).getDone()) {
                            try {
                                // downloadTask is null when no task has started in this
                                // process. The resulting exception lands in the catch below, which
                                // treats the category like a stopped download. So does a chain
                                // running for another category.
                                if (AppState.downloadTask.getStatus()== AsyncTask.Status.RUNNING && AppState.downloadTask.catIndex == catPosition) {
                                    Log.e("chale cheee","chale che");
                                    // Hidden so a second chain cannot start for a category that is
                                    // already downloading.
                                    download.setVisibility(View.GONE);
                                    Log.e("posss",downloads.get(pos).getDownloadpos()+"");
                                    rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                                    tattooMap = new HashMap<>();
                                    // The stored position was written by the running task just
                                    // before it started that image, so the progress bar lands on
                                    // the image being saved now. The task will follow this new map
                                    // because its check compares URL lists by content.
                                    tattooMap.put(downloads.get(pos).getDownloadpos(), tattooUrls);
                                    tattooAdapter = new TattooAdapter(tattooMap);
                                    rView.setAdapter(tattooAdapter);
                                }else {
                                    Log.e("banddhhd","banddhhd");
                                    download.setVisibility(View.VISIBLE);
                                    // The button is offered again, and pendingSave with pendingPos
                                    // makes a tap resume at the stored index instead of 0.
                                    pendingSave = true;
                                    pendingPos = downloads.get(pos).getDownloadpos();
                                    rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                                    tattooMap = new HashMap<>();
                                    // A null key means no progress bar is shown until the download
                                    // button is tapped.
                                    tattooMap.put(null, tattooUrls);
                                    tattooAdapter = new TattooAdapter(tattooMap);
                                    rView.setAdapter(tattooAdapter);
                                }

                            }catch (Exception e){
                                // Same resume setup as the stopped-download branch above, reached
                                // when no task exists yet in this process or reading its state
                                // throws.
                                Log.e("banddhhd","banddhhd");
                                download.setVisibility(View.VISIBLE);
                                pendingSave = true;
                                pendingPos = downloads.get(pos).getDownloadpos();
                                rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                                tattooMap = new HashMap<>();
                                tattooMap.put(null, tattooUrls);
                                tattooAdapter = new TattooAdapter(tattooMap);
                                rView.setAdapter(tattooAdapter);
                            }
                        }else {
                            Log.e("kai nai","kai nai");
                            // Reached when the record says done but the folder is now empty;
                            // pendingSave stays false, so a tap downloads everything again from
                            // index 0.
                            rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                            tattooMap = new HashMap<>();
                            tattooMap.put(null, tattooUrls);
                            tattooAdapter = new TattooAdapter(tattooMap);
                            rView.setAdapter(tattooAdapter);
                        }
                    }
                } else {
                    Log.e("kai nai 0","kai nai");
                    // No record for this category: a plain URL grid, with a tap starting at index
                    // 0.
                    rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                    tattooMap = new HashMap<>();
                    tattooMap.put(null, tattooUrls);
                    tattooAdapter = new TattooAdapter(tattooMap);
                    rView.setAdapter(tattooAdapter);
                }
            } else {
                Log.e("kai nai 1","kai nai");
                // No records stored at all; handled the same as a category without a record.
                rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
                tattooMap = new HashMap<>();
                tattooMap.put(null, tattooUrls);
                tattooAdapter = new TattooAdapter(tattooMap);
                rView.setAdapter(tattooAdapter);
            }
        } catch (Exception e) {
            Log.e("kai nai 2","kai nai");
            // Any exception while reading records or the folder ends in the plain URL grid with
            // pendingSave left as it was when the exception was thrown.
            rView.setLayoutManager(new GridLayoutManager(TattooGalleryActivity.this, 3));
            tattooMap = new HashMap<>();
            tattooMap.put(null, tattooUrls);
            tattooAdapter = new TattooAdapter(tattooMap);
            rView.setAdapter(tattooAdapter);
        }

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hidden at once so a second tap cannot start a parallel chain;
                    // ImageDownloadTask shows it again only when an image fails.
                    download.setVisibility(View.GONE);
                    if (pendingSave) {
                        // Moving the map's key to the starting index makes the adapter show the
                        // progress bar on that image before the task runs.
                        tattooMap.clear();
                        tattooMap.put(pendingPos, tattooUrls);
                        tattooAdapter.notifyDataSetChanged();
                        // File names follow <category name>_<index>.png, for example a category
                        // "Rose" resumed at index 3 gives "Rose_3.png".
                        String imageName = AppState.getCats().get(catPosition).getName() + "_" + String.valueOf(pendingPos) + ".png";
                        // Stored in AppState so that a later dialog can ask whether a chain is
                        // running and for which category.
                        AppState.downloadTask = new ImageDownloadTask(tattooUrls, download, catPosition, pendingPos);
                        // The three parameters are read by doInBackground by position: URL, file
                        // name, target directory.
                        AppState.downloadTask.execute(tattooUrls.get(pendingPos), imageName, saveDir);
                        // Cleared after use, so a retry in the same dialog after a failure starts
                        // over at index 0 even though the stored record names the failed index.
                        pendingSave = false;
                    } else {
                        tattooMap.clear();
                        // A fresh download always begins with the first URL, index 0.
                        tattooMap.put(0, tattooUrls);
                        tattooAdapter.notifyDataSetChanged();
                        String imageName = AppState.getCats().get(catPosition).getName() + "_" + String.valueOf(0) + ".png";
                        AppState.downloadTask = new ImageDownloadTask(tattooUrls, download, catPosition, 0);
                        AppState.downloadTask.execute(tattooUrls.get(0), imageName, saveDir);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        final TattooStorage storage = new TattooStorage();
        delete.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        // Exactly one of add and remove is visible, chosen from what TattooStorage has saved; each
        // click swaps them after updating storage.
        if (storage.isTattooAdded(TattooGalleryActivity.this, AppState.getCats().get(catPosition))) {
            delete.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.VISIBLE);
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add.setVisibility(View.GONE);
                // The category object from AppState is passed as is to TattooStorage.
                storage.addTattoo(TattooGalleryActivity.this, AppState.getCats().get(catPosition));
                delete.setVisibility(View.VISIBLE);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete.setVisibility(View.GONE);
                storage.removeTattoo(TattooGalleryActivity.this, AppState.getCats().get(catPosition));
                add.setVisibility(View.VISIBLE);
            }
        });
        // The dialog is shown only after every view and listener is set, so the first frame
        // already shows the chosen case.
        dialog.show();

    }

    /**
     * Returns whether target resolves to the .Tattoos base folder or something inside it.
     * Canonical paths resolve "." and ".." and symbolic links first, so a name like "../x"
     * resolves outside and gives false. Appending the separator to the base stops a sibling such
     * as ".TattoosX" from matching by prefix. An IOException while resolving also gives false,
     * which makes callers skip the folder or the download.
     */
    private boolean isInsideTattooFolder(File target) {
        try {
            String basePath = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name) + File.separator + ".Tattoos").getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the screen the same way as onBackPressed, showing an interstitial on the way
        // out.
        if (item.getItemId() == android.R.id.home) {
            if ((this.interstitialAd != null) && (this.interstitialAd.isLoaded())) {
                this.interstitialAd.show();
                // The listener is set after show(); the activity finishes when the ad is closed or
                // reports a load failure, so it stays open while the ad is on screen.
                this.interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        TattooGalleryActivity.this.finish();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        TattooGalleryActivity.this.finish();
                    }
                });
            } else {
                // With no ad ready, a new one is requested and the activity finishes at once; this
                // ad is shown later only if it loads.
                final InterstitialAd ad = new InterstitialAd(this);
                ad.setAdUnitId(getString(R.string.Admob_Intrestial1));
                ad.loadAd(new AdRequest.Builder().build());
                ad.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    public void onAdLoaded() {
                        if (ad.isLoaded()) {
                            ad.show();
                        }
                    }
                });
                finish();
            }
        }
        // The superclass result is returned for every item, home included.
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // The back key never calls super.onBackPressed(); the activity is finished explicitly in
        // every branch, after the ad closes when one was ready.
        if ((this.interstitialAd != null) && (this.interstitialAd.isLoaded())) {
            this.interstitialAd.show();
            this.interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    TattooGalleryActivity.this.finish();
                }

                public void onAdFailedToLoad(int errorCode) {
                    TattooGalleryActivity.this.finish();
                }
            });
        } else {
            // Same fallback as for home: request a new ad, show it if it loads, and finish now.
            final InterstitialAd ad = new InterstitialAd(this);
            ad.setAdUnitId(getString(R.string.Admob_Intrestial1));
            ad.loadAd(new AdRequest.Builder().build());
            ad.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdLoaded() {
                    if (ad.isLoaded()) {
                        ad.show();
                    }
                }
            });
            finish();
        }
    }

    /**
     * Adapter for the category rows; it keeps the list it is given, which is the same list stored
     * in AppState.
     */
    private class CatAdapter extends RecyclerView.Adapter<CatAdapter.CardHolder> {

        List<Cat> cats;

        public CatAdapter(List<Cat> cats) {
            this.cats = cats;
        }

        @Override
        public int getItemCount() {
            return cats.size();
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row gets its click listener once, when its view is created, instead of on every
            // bind.
            return createCatHolder(parent, viewType);
        }

        public CardHolder createCatHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(TattooGalleryActivity.this).inflate(R.layout.list_item_moretattoo, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, so a recycled view opens the
                    // category it shows now, not the one it was created for.
                    showCategoryDialog(categoryList.getChildAdapterPosition(view));
                }
            });

            return new CardHolder(view);

        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            bindCatHolder(holder, position);
        }

        public void bindCatHolder(CardHolder viewToBind, int position) {
            // Glide shows a placeholder until the category image arrives and caches both the
            // source and the resized image on disk.
            Glide.with(TattooGalleryActivity.this).load(cats.get(position).getCatimage())
                    .placeholder(R.drawable.loading1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewToBind.thumbnail);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        public class CardHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public CardHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.img_tattoo);
            }
        }
    }

    /**
     * Row views for the image grid: the image itself, a rotating loading image shown while Glide
     * loads, and the download progress bar.
     */
    public class TattooImageHolder extends RecyclerView.ViewHolder {
        public ImageView catImage;
        public ImageView loadingImage;
        public ProgressBar progressBar;

        public TattooImageHolder(View itemView) {
            super(itemView);
            catImage = (ImageView) itemView.findViewById(R.id.img_cat);
            loadingImage = (ImageView) itemView.findViewById(R.id.img_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
        }
    }

    /**
     * Works in one of two modes set by the constructor: a list of saved files, or a one-entry map
     * from the progress index to the URL list. The mode is told apart by urls being null, both in
     * getItemCount and when binding.
     */
    public class TattooAdapter extends RecyclerView.Adapter<TattooImageHolder> {
        /**
         * Starts as an empty list so a URL-mode adapter never holds null here; the files
         * constructor replaces it.
         */
        ArrayList<File> files = new ArrayList<>();
        ArrayList<String> urls;
        /**
         * The progress index read from pendingMap on the most recent bind.
         */
        Integer selectedPos;
        /**
         * The very map held in tattooMap, so changes made there are seen on the next bind.
         */
        HashMap<Integer, ArrayList<String>> pendingMap;

        public TattooAdapter(ArrayList<File> files) {
            this.files = files;
        }

        public TattooAdapter(HashMap<Integer, ArrayList<String>> urlMap) {
            pendingMap = urlMap;
            // The URL list is taken from the map's first entry when the adapter is built, so the
            // map must not be empty at that point; later puts keep the same list as value, so this
            // reference stays valid.
            this.urls = urlMap.entrySet().iterator().next().getValue();
        }

        @Override
        public int getItemCount() {
            // In file mode urls is null, so size() throws and the count falls back to the number
            // of files.
            int count = 0;
            try {
                count = urls.size();
            } catch (Exception e) {
                count = files.size();
            }
            return count;
        }

        @Override
        public TattooImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTattooHolder(parent, viewType);
        }

        public TattooImageHolder createTattooHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(TattooGalleryActivity.this).inflate(R.layout.frag_list_item1, parent, false);
            return new TattooImageHolder(view);
        }

        @Override
        public void onBindViewHolder(TattooImageHolder holder, int position) {
            bindTattooHolder(holder, position);
        }

        public void bindTattooHolder(final TattooImageHolder holder, int position) {
            try {
                // Reread on every bind so a key moved by notifyDataSetChanged moves the progress
                // bar. A null key marks no image, so every bar is hidden.
                selectedPos = pendingMap.entrySet().iterator().next().getKey();
                if (selectedPos != null && position == selectedPos) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
            try {
                // In file mode this.urls is null, so get() throws before Glide starts and the
                // catch loads the file at the same position instead.
                Glide.with(TattooGalleryActivity.this).load(this.urls.get(position)).into(new GlideDrawableImageViewTarget(holder.catImage) {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        super.onLoadStarted(drawable);
                        // While loading, the image is hidden and the loading image spins in its
                        // place.
                        holder.loadingImage.setVisibility(View.VISIBLE);
                        holder.catImage.setVisibility(View.GONE);
                        holder.loadingImage.setImageResource(R.drawable.loadiing);
                        holder.loadingImage.startAnimation(AnimationUtils.loadAnimation(TattooGalleryActivity.this, R.anim.rotate_me));
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        holder.loadingImage.clearAnimation();
                        holder.loadingImage.setVisibility(View.GONE);
                        holder.catImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        super.onLoadFailed(e, drawable);
                        // A failed load also stops the spinner and shows the image view, so the
                        // loading image never spins forever.
                        holder.loadingImage.clearAnimation();
                        holder.loadingImage.setVisibility(View.GONE);
                        holder.catImage.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                // The same loading-image handling as the URL branch, applied to a saved file.
                Glide.with(TattooGalleryActivity.this).load(this.files.get(position)).into(new GlideDrawableImageViewTarget(holder.catImage) {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        super.onLoadStarted(drawable);
                        holder.loadingImage.setVisibility(View.VISIBLE);
                        holder.catImage.setVisibility(View.GONE);
                        holder.loadingImage.setImageResource(R.drawable.loadiing);
                        holder.loadingImage.startAnimation(AnimationUtils.loadAnimation(TattooGalleryActivity.this, R.anim.rotate_me));
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        holder.loadingImage.clearAnimation();
                        holder.loadingImage.setVisibility(View.GONE);
                        holder.catImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        super.onLoadFailed(e, drawable);
                        holder.loadingImage.clearAnimation();
                        holder.loadingImage.setVisibility(View.GONE);
                        holder.catImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        }


    }

    /**
     * Downloads one image per task, then starts a new task for the next index; a failed image
     * ends the chain. An AsyncTask can run only once, so each step needs a fresh one. Progress is
     * saved through TattooStorage after every image so a reopened dialog can resume or list the
     * files.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {


        /**
         * The same URL list is handed on to every task in the chain, which lets the dialog's
         * content comparison recognise the chain.
         */
        ArrayList<String> urls = new ArrayList<>();
        /**
         * The button of the dialog that started the chain; each successor receives it and shows it
         * again on failure.
         */
        LinearLayout downloadButton;
        /**
         * Index into AppState.getCats(); showCategoryDialog compares it with its own position to
         * decide whether the running chain belongs to it.
         */
        int catIndex;
        /**
         * Index of the image this task saves; it names the file and is what gets stored as the
         * resume point.
         */
        int index;
        /**
         * Filled from params[2] in doInBackground and passed on to the next task.
         */
        String saveDir;
        /**
         * A fresh record for each task; it is filled and saved in onPostExecute.
         */
        Download download = new Download();

        public ImageDownloadTask(ArrayList<String> urls, LinearLayout downloadButton, int catIndex, int index) {
            this.index = index;
            this.downloadButton = downloadButton;
            this.catIndex = catIndex;
            this.urls = urls;
        }


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                saveDir = params[2];
                File file = new File(params[2], params[1]);
                // A file name or directory that resolves outside the .Tattoos base is refused,
                // which takes the failure path in onPostExecute.
                if (!isInsideTattooFolder(file)) {
                    return false;
                }
                InputStream inputStream;
                // An image already in Universal Image Loader's disk cache is copied from there;
                // otherwise its stream is opened over the network by the loader's downloader.
                File imageFile = ImageLoader.getInstance().getDiskCache().get(params[0]);
                if ((imageFile != null) && (imageFile.exists())) {
                    inputStream = new FileInputStream(imageFile);
                } else {
                    inputStream = new BaseImageDownloader(TattooGalleryActivity.this).getStream(params[0], null);
                }
                if (inputStream != null) {
                    try {
                        // Opening the output stream replaces any existing file of the same name.
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // The nested finally blocks close the output and then the input stream
                        // even when the copy throws.
                        try {
                            IoUtils.copyStream(inputStream, fileOutputStream, null);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isDownloadSuccess) {
            super.onPostExecute(isDownloadSuccess);
            try {
                TattooStorage storage = new TattooStorage();
                // Only a dialog showing this category's images follows the chain; one opened for
                // another category meanwhile keeps its own progress.
                boolean shown = tattooMap.containsValue(this.urls);
                if (!isDownloadSuccess) {
                    // A failed image stops the chain and brings the button back. The record saved
                    // before this image still names it, so a reopened dialog resumes there.
                    if (shown) {
                        // The null key removes the progress bar from the shown grid.
                        tattooMap.clear();
                        tattooMap.put(null, this.urls);
                        tattooAdapter.notifyDataSetChanged();
                    }
                    downloadButton.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.",
                            Toast.LENGTH_SHORT).show();
                } else if ((index == (this.urls.size() - 1))) {
                    if (shown) {
                        tattooMap.clear();
                        tattooMap.put(null, this.urls);
                        tattooAdapter.notifyDataSetChanged();
                    }
                    download.setDownloadpos(index);
                    download.setCatname(AppState.getCats().get(catIndex).getName());
                    download.setDone(true);
                    storage.saveDownload(TattooGalleryActivity.this, download);
                    index = 0;
                    Toast.makeText(getApplicationContext(), "Downloaded",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The record is saved naming the next index before that image starts, so a
                    // reopened dialog points its bar and its resume offer at the image in flight;
                    // for example after index 2 succeeds the record holds 3 and not done.
                    index = index + 1;
                    if (shown) {
                        tattooMap.clear();
                        tattooMap.put(index, this.urls);
                        tattooAdapter.notifyDataSetChanged();
                    }
                    download.setDownloadpos(index);
                    download.setCatname(AppState.getCats().get(catIndex).getName());
                    download.setDone(false);
                    storage.saveDownload(TattooGalleryActivity.this, download);
                    String imageName = AppState.getCats().get(catIndex).getName() + "_" + String.valueOf(index) + ".png";
                    // The new task replaces AppState.downloadTask so the running check in
                    // showCategoryDialog always sees the current link of the chain.
                    AppState.downloadTask = new ImageDownloadTask(this.urls, downloadButton, catIndex, index);
                    AppState.downloadTask.execute(this.urls.get(index), imageName, saveDir);
                }
            } catch (Exception e) {
            }

        }
    }
}
