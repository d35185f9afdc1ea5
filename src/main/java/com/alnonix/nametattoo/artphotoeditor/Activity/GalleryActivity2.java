/*
 * Runs a photo editing screen. The picked image is decoded to fit the layout, and the user lays
 * tattoo stickers and text over it, filters or erases the photo, and swaps the background or
 * frame. Done then captures the whole layout into AppState and starts GallerySaveActivity. The
 * nested dialog fragments are static, so they reach the activity through static fields set in
 * onCreate: the views, the screen size, currentBitmap and tattooBitmap. Tattoo pickers load a
 * bitmap into tattooBitmap and open ColorAdjustDialog, which tints it and hands the result to
 * addStickerView. onCreate must run before any of these dialogs is shown.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Data.Cat;
import com.alnonix.nametattoo.artphotoeditor.Data.CategoryImage;
import com.alnonix.nametattoo.artphotoeditor.Data.Images;
import com.alnonix.nametattoo.artphotoeditor.Data.MoreTattoos;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.DrawView;
import com.alnonix.nametattoo.artphotoeditor.Utils.FilterCallback;
import com.alnonix.nametattoo.artphotoeditor.Utils.FilterItem;
import com.alnonix.nametattoo.artphotoeditor.Utils.FilterManager;
import com.alnonix.nametattoo.artphotoeditor.Utils.ImageTouchListener;
import com.alnonix.nametattoo.artphotoeditor.Utils.StickerView;
import com.alnonix.nametattoo.artphotoeditor.Utils.TattooStorage;
import com.alnonix.nametattoo.artphotoeditor.Utils.TextEditorDialog;
import com.alnonix.nametattoo.artphotoeditor.Utils.TextStickerView;
import com.alnonix.nametattoo.artphotoeditor.adapter.CatListAdapter;
import com.alnonix.nametattoo.artphotoeditor.adapter.FileListAdapter;
import com.alnonix.nametattoo.artphotoeditor.adapter.ImageListAdapter;
import com.alnonix.nametattoo.artphotoeditor.adapter.SourceListAdapter;
import com.alnonix.nametattoo.artphotoeditor.adapter.StringArrayAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonSyntaxException;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements FilterCallback so the ThumbnailAdapter built in loadFilterThumbnails can report a
 * tapped filter straight back to onFilterSelected.
 */
public class GalleryActivity2 extends AppCompatActivity implements FilterCallback {

    LinearLayout eraseButton,nameArtButton,backgroundButton,filterButton,doneButton;
    /**
     * Static so that EraseDialog, a static nested class, can put the erased bitmap on screen
     * without holding a reference to the activity.
     */
    static ImageView galleryImage;
    TextEditorDialog textEditorDialog;
    /**
     * mainLayout is the area Done captures, and the background tools replace its background.
     * themeLayout receives frames from FrameDialog. contentRoot is the parent that addStickerView
     * and addTextView add their overlays to.
     */
    static RelativeLayout mainLayout, themeLayout, contentRoot;
    /**
     * Done hides it just before the capture so it is not drawn into the saved image. onResume
     * makes it visible again when the user comes back.
     */
    public static FloatingActionsMenu actionsMenu;
    /**
     * The photo as currently shown. It starts as the decoded pick and is replaced by each filter
     * result and each erase. EraseDialog reads it as its starting image. It stays null if decoding
     * failed.
     */
    static Bitmap currentBitmap;
    /**
     * Hand-off slot between the tattoo pickers and ColorAdjustDialog. A picker stores the loaded
     * bitmap here before showing that dialog, and the dialog's onCreateView reads it into the
     * preview.
     */
    static Bitmap tattooBitmap;
    /**
     * Filled from the display metrics in onCreate, or set to 720 by 1080 if that lookup throws. It
     * is the fallback decode size, and each dialog's onStart uses it to size its window.
     */
    static int screenWidth, screenHeight;
    static Uri photoUri;
    /**
     * Holds the sticker and text views added by addStickerView and addTextView, in the order they
     * were added. A delete removes a view from both this list and contentRoot. onTop reorders only
     * this list; the order of children inside contentRoot is left as it is.
     */
    static ArrayList<View> overlayViews;
    RecyclerView thumbnailList;
    /**
     * setActiveTextView, setActiveSticker and both onEdit callbacks turn editing off on both
     * current references before switching, so at most one overlay is in edit mode. The previous
     * reference is replaced, not cleared, so both fields can be non-null at the same time.
     */
    public static TextStickerView activeTextView;
    public static StickerView activeSticker;
    ArrayList layers = new ArrayList<>();
    Animation slideInLeft, slideOutRight,slideInRight, slideOutLeft;
    AdView adView;

    static {
        // Runs once, when the class is first initialised. That happens before loadFilterThumbnails
        // or onFilterSelected creates or applies any filter from the photo filter library, whose
        // processing is done in this native library.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Picks a power-of-two BitmapFactory sample size from the bounds in options. The first loop
     * doubles it while both half-dimensions divided by it still exceed the request. The second
     * loop keeps doubling while the pixel estimate is above twice the requested pixel count, and
     * halves the estimate each time. Example: a 4000 by 3000 image for 1080 by 1920 leaves the
     * first loop at 1, because 1500 is not above 1920. The estimate of 12,000,000 against a cap of
     * 4,147,200 then gives 2 with 6,000,000, then 4 with 3,000,000, so 4 is returned.
     */
    public static int calculateSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {

        // 1 means full size. It is returned unchanged when neither dimension exceeds the request.
        int inSampleSize = 1;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {

            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;


            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            long totalPixels = options.outWidth * options.outHeight / inSampleSize;

            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes imageUri in two passes so that a large photo is never loaded at full size. The first
     * pass reads only the dimensions, calculateSampleSize turns them into a sample size, and the
     * second pass decodes the downsampled pixels. Sample sizes are powers of two, so the result
     * can differ from the requested size. Any exception, such as a null uri or an unreadable
     * stream, is swallowed and null is returned.
     */
    public static Bitmap decodeSampledBitmap(Activity activity, Uri imageUri,int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
        try {
            InputStream is = activity.getContentResolver().openInputStream(imageUri);


            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and returns null, but
            // it fills outWidth and outHeight for calculateSampleSize.
            options.inJustDecodeBounds = true;


            Rect rect = new Rect();

            BitmapFactory.decodeStream(is, rect, options);

            options.inSampleSize = calculateSampleSize(options, reqWidth,reqHeight);

            options.inJustDecodeBounds = false;
            // The first decode has already read the stream, so the stream is closed and the uri is
            // opened again for the real decode.
            is.close();

            is = activity.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(is, rect, options);
            is.close();
        }
        catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Makes textStickerView the only overlay in edit mode. The argument must not be null, since
     * setInEdit is called on it directly.
     */
    private void setActiveTextView(TextStickerView textStickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }
        activeTextView = textStickerView;
        activeTextView.setInEdit(true);
    }

    /**
     * Same switch as setActiveTextView, but for a picture sticker. It is static because the static
     * addStickerView, which ColorAdjustDialog calls, needs it.
     */
    private static void setActiveSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * Example: 2000 by 1000 into 540 by 960 takes the width branch, and targetHeight becomes 1000
     * / (2000 / 540.0) = 270, giving 540 by 270. A square image skips both branches and is scaled
     * to both targets as given. A null bitmap throws inside the try, and null is returned.
     */
    private static Bitmap scaleBitmap(Bitmap originalBitmap, int targetWidth,int targetHeight) {
        Bitmap scaledBitmap = null;
        try {
            int originalWidth = originalBitmap.getWidth();
            int originalHeight = originalBitmap.getHeight();

            // keep the aspect ratio, fitting the longer side to its target
            if(originalWidth > originalHeight) {
                targetHeight = (int) (originalHeight / ((float) originalWidth / targetWidth));
            } else if(originalHeight > originalWidth) {
                targetWidth = (int) (originalWidth / ((float) originalHeight / targetHeight));
            }
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
        }
        catch (Exception e) {
        }
        return scaledBitmap;
    }

    /**
     * Renders view into a new bitmap at its current size. It re-measures the view with AT_MOST
     * limits equal to its existing measured size and lays it out again at its current left and
     * top, so the capture matches the screen. The canvas is shifted by the scroll offset so
     * scrolled content lands at the bitmap origin. A view with zero width or height makes
     * createBitmap throw rather than return.
     */
    public static Bitmap captureView(View view) {

        view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(),
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                view.getMeasuredHeight(), View.MeasureSpec.AT_MOST));

        int left = view.getLeft();
        int top = view.getTop();
        view.layout(left, top, left + view.getMeasuredWidth(), top
                + view.getMeasuredHeight());

        // ARGB_8888 keeps an alpha channel, so areas the view leaves unpainted stay transparent in
        // the capture.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return screenshot;
    }

    /**
     * Wraps bitmap in a StickerView that fills contentRoot, records it in overlayViews and makes
     * it the active overlay. It is static so ColorAdjustDialog can call it with its host activity.
     * The listener callbacks keep overlayViews, contentRoot and the active references in step.
     */
    private static void addStickerView(final Activity activity, Bitmap bitmap) {

        final StickerView sticker = new StickerView(activity);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.StickerOperationListener() {

            @Override
            public void onDeleteClick() {
                overlayViews.remove(sticker);
                contentRoot.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Moves edit mode from whichever overlay had it to this sticker. activeSticker is
                // not null here, because creating this sticker made a sticker active.
                if (activeTextView != null)
                {
                    activeTextView.setInEdit(false);
                }
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            // moves the touched sticker to the end of the layer list
            @Override
            public void onTop(StickerView stickerView) {
                // indexOf returns size - 1 for the last entry, so a sticker already at the end
                // stays in place. Any other sticker is removed and appended, and the entries after
                // it shift down by one. Example: with [text, A, B], touching A gives [text, B, A].
                int index = overlayViews.indexOf(stickerView);
                if (index != overlayViews.size() - 1) {
                    StickerView sticker = (StickerView)overlayViews.remove(index);
                    overlayViews.add(overlayViews.size(), sticker);
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        contentRoot.addView(sticker, layoutParams);
        // Appended after it is added to the layout, so a new overlay always starts last in
        // overlayViews.
        overlayViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * Adds an empty white text overlay in the same way addStickerView adds a picture, and makes it
     * the active overlay. Its text is set later: onTextEdit points the shared textEditorDialog at
     * it, and the style listener set in onCreate writes the text, typeface and colour back.
     */
    private void addTextView() {

        final TextStickerView textStickerView = new TextStickerView(GalleryActivity2.this, Color.WHITE, 0L);
        textStickerView.setImageResource(R.drawable.empty);
        textStickerView.setOperationListener(new TextStickerView.TextStickerOperationListener() {

            @Override
            public void onDeleteClick() {
                overlayViews.remove(textStickerView);
                contentRoot.removeView(textStickerView);
            }

            @Override
            public void onEdit(TextStickerView textStickerView) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                // activeTextView is not null here, since setActiveTextView ran when this text view
                // was added.
                activeTextView.setInEdit(false);
                activeTextView = textStickerView;
                activeTextView.setInEdit(true);
            }

            @Override
            public void onTextEdit(TextStickerView textStickerView) {
                // One dialog serves every text overlay, so it is pointed at the tapped view before
                // it is shown.
                textEditorDialog.setTargetView(textStickerView);
                textEditorDialog.show();
            }

            @Override
            public void onTop(TextStickerView textStickerView) {
                // Same reordering as the sticker's onTop: the last entry stays where it is, and
                // any other entry is moved to the end of overlayViews.
                int index = overlayViews.indexOf(textStickerView);
                if (index != overlayViews.size() - 1) {
                    textStickerView = (TextStickerView)overlayViews.remove(index);
                    overlayViews.add(overlayViews.size(), textStickerView);
                }
            }

        });

        RelativeLayout.LayoutParams textStickerViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        contentRoot.addView(textStickerView, textStickerViewParams);

        overlayViews.add(textStickerView);
        setActiveTextView(textStickerView);
    }

    /**
     * Sets up the screen in a fixed order. The screen size comes first, since the decode fallback
     * and the dialogs use it. Then come the ad, the views and the tool buttons, then a layout
     * listener that decodes the photo once the layout has a size. The tattoo category data
     * follows, and the click handlers come last. The static view fields are replaced each time
     * this screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__gallery_activity2);

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Both sizes are the default display's size in pixels. If the lookup throws, 720 by
            // 1080 is used instead.
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        catch (Exception e)
        {
            screenWidth = 720;
            screenHeight = 1080;
        }

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view is made visible only once an ad has loaded. Every other ad event is ignored.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        galleryImage = (ImageView) findViewById(R.id.galleryimage);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rl);
        themeLayout = (RelativeLayout) findViewById(R.id.rl_theme);
        contentRoot = (RelativeLayout) findViewById(R.id.rl_content_root);
        thumbnailList = (RecyclerView) findViewById(R.id.thumbnails);

        actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

        // The tool menu starts opened. Most tool buttons collapse it again before doing their
        // work.
        actionsMenu.expand();

        final FloatingActionButton colorButton = (FloatingActionButton) findViewById(R.id.btn_colorTatoos);
        final FloatingActionButton blackButton = (FloatingActionButton) findViewById(R.id.btn_blackTatoos);
        final FloatingActionButton otherTattoosButton = (FloatingActionButton) findViewById(R.id.btn_otherTatoos);
        final FloatingActionButton frameButton = (FloatingActionButton) findViewById(R.id.btn_frame);
        // For any folder other than "tattoo", the frame tool is shown and the third tattoo button
        // is titled with the folder name.
        if(!AppState.tattooFolder.equals("tattoo")) {
            frameButton.setVisibility(View.VISIBLE);
            otherTattoosButton.setTitle(AppState.tattooFolder);
        }

        nameArtButton = (LinearLayout) findViewById(R.id.nameart);
        filterButton = (LinearLayout) findViewById(R.id.filter);
        backgroundButton = (LinearLayout) findViewById(R.id.background);
        eraseButton = (LinearLayout) findViewById(R.id.erase);
        doneButton = (LinearLayout) findViewById(R.id.done);

        layers = new ArrayList<>();

        slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        // The list is static, so it is reset here to drop overlays left from an earlier instance
        // of this screen.
        overlayViews = new ArrayList<View>();

        try {
            // The image comes from the "uri" extra, and an empty string leaves photoUri as it was.
            // A missing extras bundle or extra throws, and the empty catch below takes it. The
            // layout listener is then never registered, so no photo is decoded.
            Bundle bundle = getIntent().getExtras();
            String selectedImage = bundle.getString("uri");
            if (!selectedImage.equals("")) {
                photoUri = Uri.parse(selectedImage);
            }

            // Waits for the first layout so mainLayout has its real size for the decode. The
            // listener removes itself at once, so the photo is decoded only one time.
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Before API 16 the removal method is named removeGlobalOnLayoutListener;
                    // later versions use removeOnGlobalLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int imageWidth = mainLayout.getWidth();
                    int imageHeight = mainLayout.getHeight();

                    // A laid-out size of zero in either dimension falls back to the screen size.
                    // Both branches store the decoded bitmap as the AppState template, which
                    // onFilterSelected filters from. Both show it with touch handling from
                    // ImageTouchListener.
                    if (imageWidth != 0 && imageHeight != 0) {
                        currentBitmap = decodeSampledBitmap(GalleryActivity2.this, photoUri, imageWidth, imageHeight);
                        AppState.setTemplateBitmap(currentBitmap);
                        galleryImage.setImageBitmap(currentBitmap);
                        galleryImage.setOnTouchListener(new ImageTouchListener());
                    }
                    else {

                        currentBitmap = decodeSampledBitmap(GalleryActivity2.this,photoUri,screenWidth,screenHeight);
                        AppState.setTemplateBitmap(currentBitmap);
                        galleryImage.setImageBitmap(currentBitmap);
                        galleryImage.setOnTouchListener(new ImageTouchListener());
                    }
                }
            });
        }
        catch (Exception e)
        {

        }

        // Chooses which tattoo sources to offer. When AppState already holds both category lists,
        // the colour and black buttons are shown. Otherwise the categories stored by TattooStorage
        // are passed back to addMoreTattoo and the other tattoos button is shown. If nothing is
        // stored, the category list is fetched instead. Each catch below repeats the same storage
        // and fetch steps, so an exception in either step falls through to the same fetch.
        try {

            if (AppState.getCategories() != null && AppState.getMoreCategories() != null) {
                colorButton.setVisibility(View.VISIBLE);
                blackButton.setVisibility(View.VISIBLE);
            }
            else
            {
                try
                {
                    TattooStorage tattooStorage = new TattooStorage();
                    ArrayList<Cat> tattooCats = tattooStorage.getTattoos(GalleryActivity2.this);
                    // A null result means nothing has been stored yet, which sends control to the
                    // network fetch.
                    if(tattooCats != null)
                    {
                        for(int i=0; i<tattooCats.size(); i++) {
                            tattooStorage.addMoreTattoo(GalleryActivity2.this,tattooCats.get(i));
                        }
                        otherTattoosButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Blocks the screen while the fetch runs. It cannot be cancelled, and it
                        // is dismissed on success, on a parse failure and on a network error.
                        final ProgressDialog dialog = new ProgressDialog(GalleryActivity2.this, R.style.MyTheme1);
                        dialog.setMessage("Please Wait..");
                        dialog.setCancelable(false);
                        dialog.show();
                        RequestQueue requestQueue = Volley.newRequestQueue(GalleryActivity2.this);
                        // The request URL is the string that decodeString(71) builds. 71 is the
                        // only key for which that method returns non-null.
                        StringRequest stringRequest = new StringRequest(decodeString(71), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // On success the XML body is parsed into MoreTattoos. Its
                                // categories are stored in AppState and passed one by one to
                                // TattooStorage.addMoreTattoo, and then the other tattoos button
                                // is shown. Any exception here, including a body that does not
                                // parse, dismisses the dialog and shows the restart message.
                                try {
                                    dialog.dismiss();
                                    // Gives the XML reader a new pull parser for each request. A
                                    // factory failure is rethrown unchecked and reaches the catch
                                    // of onResponse.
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
                                    GsonXmlBuilder builder = new GsonXmlBuilder();
                                    // setSameNameLists(true) lets repeated sibling elements with
                                    // the same name be read into a list without a wrapping
                                    // element.
                                    MoreTattoos moreTattoos = builder.setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response,MoreTattoos.class);
                                    AppState.setCats(moreTattoos.getCat());
                                    TattooStorage storage = new TattooStorage();
                                    for(int i=0;i<moreTattoos.getCat().size();i++)
                                    {
                                        storage.addMoreTattoo(GalleryActivity2.this,moreTattoos.getCat().get(i));
                                    }
                                    otherTattoosButton.setVisibility(View.VISIBLE);
                                }
                                catch (Exception e)
                                {
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                            }
                        });
                        requestQueue.add(stringRequest);
                    }
                }
                catch (Exception e)
                {
                    // Reached when reading TattooStorage throws. It runs the same blocking fetch
                    // and parse as the branch above.
                    final ProgressDialog dialog = new ProgressDialog(GalleryActivity2.this, R.style.MyTheme1);
                    dialog.setMessage("Please Wait..");
                    dialog.setCancelable(false);
                    dialog.show();
                    RequestQueue requestQueue = Volley.newRequestQueue(GalleryActivity2.this);
                    StringRequest stringRequest = new StringRequest(decodeString(71), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dialog.dismiss();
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
                                GsonXmlBuilder builder = new GsonXmlBuilder();
                                MoreTattoos moreTattoos = builder.setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response,MoreTattoos.class);
                                AppState.setCats(moreTattoos.getCat());
                                TattooStorage storage = new TattooStorage();
                                for(int i=0;i<moreTattoos.getCat().size();i++)
                                {
                                    storage.addMoreTattoo(GalleryActivity2.this,moreTattoos.getCat().get(i));
                                }
                                otherTattoosButton.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e)
                            {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                        }
                    });
                    requestQueue.add(stringRequest);
                }
            }
        }
        catch (Exception e) {
            try {
                TattooStorage tattooStorage = new TattooStorage();
                ArrayList<Cat> tattooCats = tattooStorage.getTattoos(GalleryActivity2.this);
                if(tattooCats != null) {
                    for(int i=0; i<tattooCats.size(); i++) {
                        tattooStorage.addMoreTattoo(GalleryActivity2.this,tattooCats.get(i));
                    }
                    otherTattoosButton.setVisibility(View.VISIBLE);
                }
                else {
                    final ProgressDialog dialog = new ProgressDialog(GalleryActivity2.this, R.style.MyTheme1);
                    dialog.setMessage("Please Wait..");
                    dialog.setCancelable(false);
                    dialog.show();
                    RequestQueue requestQueue = Volley.newRequestQueue(GalleryActivity2.this);
                    StringRequest stringRequest = new StringRequest(decodeString(71), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                dialog.dismiss();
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
                                GsonXmlBuilder builder = new GsonXmlBuilder();
                                MoreTattoos moreTattoos = builder.setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response,MoreTattoos.class);
                                AppState.setCats(moreTattoos.getCat());
                                TattooStorage storage = new TattooStorage();
                                for(int i=0;i<moreTattoos.getCat().size();i++)
                                {
                                    storage.addMoreTattoo(GalleryActivity2.this,moreTattoos.getCat().get(i));
                                }
                                otherTattoosButton.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e)
                            {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                        }
                    });
                    requestQueue.add(stringRequest);
                }
            }
            catch (Exception ex) {
                // Last fallback, used when the storage check inside this catch also throws: the
                // same fetch again.
                final ProgressDialog dialog = new ProgressDialog(GalleryActivity2.this, R.style.MyTheme1);
                dialog.setMessage("Please Wait..");
                dialog.setCancelable(false);
                dialog.show();
                RequestQueue requestQueue = Volley.newRequestQueue(GalleryActivity2.this);
                StringRequest stringRequest = new StringRequest(decodeString(71), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            dialog.dismiss();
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
                            GsonXmlBuilder builder = new GsonXmlBuilder();
                            MoreTattoos moreTattoos = builder.setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response,MoreTattoos.class);
                            AppState.setCats(moreTattoos.getCat());
                            TattooStorage storage = new TattooStorage();
                            for(int i=0;i<moreTattoos.getCat().size();i++)
                            {
                                storage.addMoreTattoo(GalleryActivity2.this,moreTattoos.getCat().get(i));
                            }
                            otherTattoosButton.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Restart App.",Toast.LENGTH_SHORT).show();
                    }
                });
                requestQueue.add(stringRequest);
            }
        }

       // Separate from the checks above, so the other tattoos button is shown whenever storage
       // holds at least one category, even when the colour and black lists were already present. A
       // null list throws on size(), and the empty catch ignores it.
       try
       {
           TattooStorage tattooStorage = new TattooStorage();
           if(tattooStorage.getTattoos(GalleryActivity2.this).size() > 0)
           {
               otherTattoosButton.setVisibility(View.VISIBLE);
           }
       }
       catch (Exception e)
       {
       }

        // One TextEditorDialog serves every text overlay. Its listener casts the target back to
        // TextStickerView, so the dialog must only be pointed at text overlays, as onTextEdit
        // does.
        textEditorDialog = new TextEditorDialog(this);
        textEditorDialog.setTextStyleListener(new TextEditorDialog.TextStyleListener() {
            @Override
            public void onTextStyleApplied(View view, String text, Typeface font, int color) {
                ((TextStickerView) view).setText(text);
                ((TextStickerView) view).setTypeface(font);
                ((TextStickerView) view).setTextcolor(color);
            }
        });

        // Closes the tool menu, hides the filter strip and adds a new text overlay.
        nameArtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                thumbnailList.setVisibility(View.GONE);
                addTextView();
            }
        });

        // Offers three background sources. The gallery button starts a picker with request code 1,
        // which onActivityResult handles. The colour button opens a colour wheel that paints
        // mainLayout. The neutral button is Cancel for the "tattoo" folder; for any other folder
        // it is labelled with the folder name and opens BackgroundDialog.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                thumbnailList.setVisibility(View.GONE);

                final AlertDialog alert = new AlertDialog.Builder(GalleryActivity2.this,R.style.Dialog_Theme).create();
                alert.setTitle(Html.fromHtml("<font color='#000000'>Background...</font>"));
                alert.setMessage(Html.fromHtml("<font color='#000000'>Choose Your Background.</font>"));
                alert.setIcon(R.drawable.background);
                alert.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Gallary", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, 1);
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Color", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        ColorPickerDialogBuilder.with(GalleryActivity2.this)
                                .setTitle(String.valueOf(Html.fromHtml("<font color='#000000'>Choose Color</font>")))
                                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                .density(12)
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    // Live selection is ignored. The colour is applied only when
                                    // Ok is pressed.
                                    @Override
                                    public void onColorSelected(int selectedColor) {

                                    }
                                })
                                .setPositiveButton("Ok", new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                                        // Closes both the outer background chooser and the colour
                                        // picker before painting mainLayout.
                                        dialog.dismiss();
                                        dialogInterface.dismiss();
                                        mainLayout.setBackgroundColor(selectedColor);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                        dialogInterface.dismiss();
                                    }
                                })
                                .build()
                                .show();
                    }
                });

                if(AppState.tattooFolder.equals("tattoo")) {
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL,AppState.tattooFolder, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            BackgroundDialog backgroundDialog = new BackgroundDialog();
                            backgroundDialog.show(getFragmentManager(),"back");
                        }
                    });
                }
                alert.show();

                // Set after show(), because the AlertDialog's message view exists only once the
                // dialog has created its content. The font is read from the app assets on each
                // click.
                Typeface font = Typeface.createFromAsset(getAssets(),"font (28).ttf");
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setTypeface(font);
            }
        });

        // Toggles the filter strip, then builds a new horizontal layout manager and regenerates
        // the thumbnails on every click, including the click that hides the strip.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                if (thumbnailList.getVisibility() == View.VISIBLE) {
                    thumbnailList.setVisibility(View.GONE);
                }
                else {
                    thumbnailList.setVisibility(View.VISIBLE);
                }
                final LinearLayoutManager layoutManager = new LinearLayoutManager(GalleryActivity2.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                layoutManager.scrollToPosition(0);
                thumbnailList.setLayoutManager(layoutManager);
                thumbnailList.setHasFixedSize(true);
                loadFilterThumbnails();
            }
        });

        // Unlike the other tool buttons, this one leaves the tool menu as it is.
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameDialog frameDialog = new FrameDialog();
                frameDialog.show(getFragmentManager(),"frame");
            }
        });

        // The "value" argument tells CategoryDialog which list to show: true here for colour, and
        // false from the black button below.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                actionsMenu.clearAnimation();
                FragmentManager manager = getFragmentManager();
                CategoryDialog categoryDialog = new CategoryDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("value", true);
                categoryDialog.setArguments(bundle);
                categoryDialog.show(manager, "true");
            }
        });

        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                actionsMenu.clearAnimation();
                FragmentManager manager = getFragmentManager();
                CategoryDialog categoryDialog = new CategoryDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("value", false);
                categoryDialog.setArguments(bundle);
                categoryDialog.show(manager, "false");
            }
        });

        // Lists the categories kept in TattooStorage.
        otherTattoosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                actionsMenu.clearAnimation();
                FragmentManager manager = getFragmentManager();
                TattooListDialog tattooListDialog = new TattooListDialog();
                tattooListDialog.show(manager,"other");
            }
        });

        // Opens the eraser on the current photo. Its cut button writes the result back to
        // galleryImage.
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                thumbnailList.setVisibility(View.GONE);
                FragmentManager manager = getFragmentManager();
                EraseDialog dialog = new EraseDialog();
                dialog.show(manager,"eraser");
            }
        });

        // Before capturing, it turns off edit mode on both active overlays and hides the menu and
        // the filter strip, so neither of the two is drawn into the capture and no overlay is left
        // in edit mode. The bitmap reaches GallerySaveActivity through AppState rather than
        // through the intent. renderView is the fallback when captureView gives null.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                }
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (activeTextView != null) {
                    activeTextView.setInEdit(false);
                }
                actionsMenu.setVisibility(View.GONE);
                thumbnailList.setVisibility(View.GONE);
                Bitmap capBmp = captureView(mainLayout);
                if (capBmp == null) {
                    capBmp = renderView(mainLayout);
                    Intent intentShowCaptureImage = new Intent(GalleryActivity2.this, GallerySaveActivity.class);
                    AppState.setEditedBitmap(capBmp);
                    startActivity(intentShowCaptureImage);
                }
                else {
                    Intent intentShowCaptureImage = new Intent(GalleryActivity2.this, GallerySaveActivity.class);
                    AppState.setEditedBitmap(capBmp);
                    startActivity(intentShowCaptureImage);
                }
            }
        });
    }

    /**
     * Draws view at its current size into a new bitmap. The background drawable is drawn first, or
     * white when there is none. The view itself is drawn after it has been measured with EXACTLY
     * at that size and laid out at the origin.
     */
    public Bitmap renderView(View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(),
                        View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Builds the filter strip. The work is posted to a Handler created on the calling thread,
     * which is the main thread when the filter button calls it, so it runs after the click
     * returns. Six items share the appicon drawable as their image: one with no filter and five
     * sample filters. clearThumbs runs first so repeated clicks do not keep adding items.
     * processThumbs returns the list that the new adapter shows.
     */
    private void loadFilterThumbnails() {

        final Context context = getApplication();

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);

                FilterItem filterItem1 = new FilterItem();
                FilterItem filterItem2 = new FilterItem();
                FilterItem filterItem3 = new FilterItem();
                FilterItem filterItem4 = new FilterItem();
                FilterItem filterItem5 = new FilterItem();
                FilterItem filterItem6 = new FilterItem();


                filterItem1.image = bitmap;
                filterItem2.image = bitmap;
                filterItem3.image = bitmap;
                filterItem4.image = bitmap;
                filterItem5.image = bitmap;
                filterItem6.image = bitmap;

                FilterManager.clearThumbs();
                // The first item has no filter assigned.
                FilterManager.addThumb(filterItem1);

                filterItem2.filter = SampleFilters.a();
                FilterManager.addThumb(filterItem2);

                filterItem3.filter = SampleFilters.b();
                FilterManager.addThumb(filterItem3);

                filterItem4.filter = SampleFilters.c();
                FilterManager.addThumb(filterItem4);

                filterItem5.filter = SampleFilters.d();
                FilterManager.addThumb(filterItem5);

                filterItem6.filter = SampleFilters.e();
                FilterManager.addThumb(filterItem6);

                // ThumbnailAdapter receives this activity as its FilterCallback, so a tapped
                // thumbnail ends in onFilterSelected.
                List<FilterItem> filterItems = FilterManager.processThumbs(context);
                ThumbnailAdapter adapter = new ThumbnailAdapter(filterItems, GalleryActivity2.this);

                thumbnailList.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Always filters a fresh copy of the AppState template, not currentBitmap, so a second filter
     * replaces the first instead of stacking on it. The copy is made mutable (true) so the filter
     * can write into it while the template stays intact.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        Bitmap materialBitmap = AppState.getTemplateBitmap();
        Bitmap copy = materialBitmap.copy(materialBitmap.getConfig(),true);
        currentBitmap = filter.processFilter(copy);
        galleryImage.setImageBitmap(currentBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionsMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Only request code 1, the gallery pick from the background chooser, is handled. The chosen
     * image becomes mainLayout's background as a Drawable, and the back drawable is used if the
     * content cannot be opened. Any other exception, such as null data, shows the generic error
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        Uri selectedImage = data.getData();

                        Drawable theImage;
                        // try-with-resources closes the stream once the drawable has been decoded
                        // from it.
                        try (InputStream iStream =   getContentResolver().openInputStream(selectedImage)) {
                            theImage= Drawable.createFromStream(iStream, selectedImage.toString());
                        }
                        catch (FileNotFoundException e) {
                            theImage = getResources().getDrawable(R.drawable.back);
                        }

                        // setBackground exists from API 16 on. Older versions use
                        // setBackgroundDrawable.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            mainLayout.setBackground(theImage);
                        else
                            mainLayout.setBackgroundDrawable(theImage);
                    } else if (resultCode == RESULT_CANCELED) {
                        // A cancelled pick and any other result code give the same message.
                        Toast.makeText(getApplicationContext(),"Picture was not taken",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),"Picture was not taken",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back never just finishes this screen. It returns to AlnonixActivity, and CLEAR_TOP removes
     * the activities above it if it is already in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intentToGo = new Intent(GalleryActivity2.this,AlnonixActivity.class);
        intentToGo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentToGo);
    }

    /**
     * Two-level picker for tattoo images. The category list comes from AppState, colour or black
     * depending on the "value" argument. Tapping a category fills the grid, using PNG files
     * already stored under .Tattoos if there are any and requesting the category's images
     * otherwise. Tapping an image loads it as a bitmap into tattooBitmap, closes this dialog and
     * opens ColorAdjustDialog.
     */
    public static class CategoryDialog extends DialogFragment {

        private GridView imageGrid;
        private ListView categoryList;
        private String[] colorImages, blackImages, colorNames, blackNames;
        private List<Images> images;
        private boolean colored = false;
        private TextView statusText;
        /**
         * Set on every category tap: true when the grid shows localFiles, and false when it shows
         * the downloaded images list. The grid click reads it to pick the matching source.
         */
        private boolean useLocalFiles = false;
        private ArrayList<File> localFiles = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            // The argument must be present. Both buttons that open this dialog set "value".
            colored = bundle.getBoolean("value");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            View view = inflater.inflate(R.layout.dialog_custom, null, false);

            categoryList = (ListView) view.findViewById(R.id.list1);
            imageGrid = (GridView) view.findViewById(R.id.grid1);
            statusText = (TextView) view.findViewById(R.id.img_prog);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Here the window is asked to match its parent, and onStart then sets the exact screen
            // size.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            try {
                // The image arrays hold each category's image and the name arrays its name, in the
                // same order as the AppState lists.
                colorImages = new String[AppState.getCategories().getCategory().size()];
                for (int i = 0; i < AppState.getCategories().getCategory().size(); i++) {
                    colorImages[i] = AppState.getCategories().getCategory().get(i).getImage();
                }

                blackImages = new String[AppState.getMoreCategories().getCategory().size()];
                for (int i = 0; i < AppState.getMoreCategories().getCategory().size(); i++) {
                    blackImages[i] = AppState.getMoreCategories().getCategory().get(i).getImage();
                }

                colorNames = new String[AppState.getCategories().getCategory().size()];
                for (int i = 0; i < AppState.getCategories().getCategory().size(); i++) {
                    colorNames[i] = AppState.getCategories().getCategory().get(i).getCategoryName();
                }

                blackNames = new String[AppState.getMoreCategories().getCategory().size()];
                for (int i = 0; i < AppState.getMoreCategories().getCategory().size(); i++) {
                    blackNames[i] = AppState.getMoreCategories().getCategory().get(i).getCategoryName();
                }

                StringArrayAdapter colorListAdapter = new StringArrayAdapter(getActivity(), colored, blackNames, colorNames, blackImages, colorImages);
                categoryList.setAdapter(colorListAdapter);
                // Until a category is chosen, the grid is hidden and the status text is shown in
                // its place.
                imageGrid.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        statusText.setVisibility(View.GONE);
                        imageGrid.setVisibility(View.VISIBLE);
                        // A fresh list for each tap, so files from an earlier category do not
                        // remain.
                        localFiles = new ArrayList<>();
                        try {
                            String path = "";
                            // Stored files live under external storage, then the app name, then
                            // .Tattoos, then the category name with spaces removed plus "_color"
                            // or "_black". Example: a colour category named "Tribal Art" maps to
                            // .Tattoos/TribalArt_color.
                            if (colored) {
                                path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + "/.Tattoos/" + AppState.getCategories().getCategory().get(position).getCategoryName().replace(" ", "") + "_color";
                            } else {
                                path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + "/.Tattoos/" + AppState.getMoreCategories().getCategory().get(position).getCategoryName().replace(" ", "") + "_black";
                            }
                            File directory = new File(path);
                            // listFiles returns null for a missing folder, so the loop throws. The
                            // empty catch ignores this, localFiles stays empty, and the network
                            // path is taken.
                            for(File pngFile : directory.listFiles()) {
                                if(pngFile.getName().endsWith(".png")) {
                                    localFiles.add(pngFile);
                                }
                            }
                        }
                        catch (Exception e) {
                        }
                        // Stored files take priority: a single PNG found is enough to skip the
                        // request.
                        if(localFiles.size() > 0) {
                            useLocalFiles = true;
                            ImageListAdapter imageGridAdapter = new ImageListAdapter(getActivity(), localFiles, true);
                            imageGrid.setAdapter(imageGridAdapter);
                        }
                        else {
                            useLocalFiles = false;
                            try {
                                // Reset to empty before the request, so an image tap before the
                                // answer arrives finds no entry. The grid click's catch then shows
                                // an error toast.
                                images = new ArrayList<Images>();
                                if (colored) {
                                    try {
                                        // An empty list has no category to request; the problem
                                        // message is shown instead.
                                        if (AppState.getCategories().getCategory().size() != 0) {
                                            String categoryId = AppState.getCategories().getCategory().get(position).getCategoryId();
                                            // The images URL joins the colour prefix, the category
                                            // id and the page suffix from AppState. The black
                                            // branch below uses its own prefix and suffix.
                                            String imagesUrl = AppState.colorCategoryUrlPrefix + categoryId + AppState.pageQuerySuffix;
                                            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                                            StringRequest stringRequest = new StringRequest(imagesUrl, new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // One request per queue, so its threads stop with the answer.
                                                    requestQueue.stop();
                                                    try {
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
                                                        GsonXmlBuilder builder = new GsonXmlBuilder();
                                                        CategoryImage imagesData = builder.setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response,CategoryImage.class);
                                                        // Stored in the field so the grid click can look up
                                                        // the tapped position in the same list that the
                                                        // adapter shows.
                                                        images = imagesData.getImage();
                                                        ImageListAdapter imageGridAdapter = new ImageListAdapter(getActivity(), images, colored);
                                                        imageGrid.setAdapter(imageGridAdapter);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        // A body that does not parse hides the grid and
                                                        // shows the problem message in the status text.
                                                        imageGrid.setVisibility(View.GONE);
                                                        statusText.setVisibility(View.VISIBLE);
                                                        statusText.setText("Problem Loading data.Please try after some time");
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    requestQueue.stop();
                                                    imageGrid.setVisibility(View.GONE);
                                                    statusText.setVisibility(View.VISIBLE);
                                                    statusText.setText("Problem Loading data.Please try after some time");
                                                }
                                            });
                                            requestQueue.add(stringRequest);
                                        } else {
                                            imageGrid.setVisibility(View.GONE);
                                            statusText.setVisibility(View.VISIBLE);
                                            statusText.setText("Problem Loading data.Please try after some time");
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        imageGrid.setVisibility(View.GONE);
                                        statusText.setVisibility(View.VISIBLE);
                                        statusText.setText("Problem Loading data.Please try after some time");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        imageGrid.setVisibility(View.GONE);
                                        statusText.setVisibility(View.VISIBLE);
                                        statusText.setText("Problem Loading data.Please try after some time");
                                    }
                                } else {
                                    try {
                                        if (AppState.getMoreCategories().getCategory().size() != 0) {
                                            String categoryId = AppState.getMoreCategories().getCategory().get(position).getCategoryId();
                                            // Same request as the colour branch, built from the
                                            // black category list with categoryUrlPrefix and
                                            // categoryQuerySuffix.
                                            String imagesUrl = AppState.categoryUrlPrefix + categoryId + AppState.categoryQuerySuffix;
                                            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                                            StringRequest stringRequest = new StringRequest(imagesUrl, new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // One request per queue, so its threads stop with the answer.
                                                    requestQueue.stop();
                                                    try {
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
                                                        GsonXmlBuilder builder = new GsonXmlBuilder();
                                                        CategoryImage imagesData = builder.setXmlParserCreator(parserCreator).setSameNameLists(true).create().fromXml(response,CategoryImage.class);
                                                        images = imagesData.getImage();
                                                        ImageListAdapter imageGridAdapter = new ImageListAdapter(getActivity(), images, colored);
                                                        imageGrid.setAdapter(imageGridAdapter);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        imageGrid.setVisibility(View.GONE);
                                                        statusText.setVisibility(View.VISIBLE);
                                                        statusText.setText("Problem Loading data.Please try after some time");
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    requestQueue.stop();
                                                    imageGrid.setVisibility(View.GONE);
                                                    statusText.setVisibility(View.VISIBLE);
                                                    statusText.setText("Problem Loading data.Please try after some time");
                                                }
                                            });
                                            requestQueue.add(stringRequest);
                                        } else {
                                            imageGrid.setVisibility(View.GONE);
                                            statusText.setVisibility(View.VISIBLE);
                                            statusText.setText("Problem Loading data.Please try after some time");
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        imageGrid.setVisibility(View.GONE);
                                        statusText.setVisibility(View.VISIBLE);
                                        statusText.setText("Problem Loading data.Please try after some time");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        imageGrid.setVisibility(View.GONE);
                                        statusText.setVisibility(View.VISIBLE);
                                        statusText.setText("Problem Loading data.Please try after some time");
                                    }
                                }
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                });

                // Loads the tapped entry from the source the grid currently shows, chosen by
                // useLocalFiles: a stored file, or the image name taken from images.
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Not cancelable. It is dismissed when Glide delivers the bitmap or fails,
                        // or when starting the load throws.
                        final ProgressDialog loadingDialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                        loadingDialog.setMessage("Please Wait..");
                        loadingDialog.setCancelable(false);
                        try {
                            loadingDialog.show();
                            if(useLocalFiles) {
                                Glide.with(getActivity()).load(localFiles.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        loadingDialog.dismiss();
                                        try {
                                            dismiss();
                                            // Set before ColorAdjustDialog is shown, because that
                                            // dialog's onCreateView reads tattooBitmap into its
                                            // preview.
                                            tattooBitmap = bitmap;
                                            ColorAdjustDialog colorAdjustDialog = new ColorAdjustDialog();
                                            colorAdjustDialog.show(getActivity().getFragmentManager(),"argb");
                                        }
                                        catch (Exception e) {
                                            Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        loadingDialog.dismiss();
                                        Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else
                            {
                                // Throws if images has no entry at position, for example before
                                // the request has answered. The catch below then closes the
                                // loading dialog and shows a toast.
                                String imageUrl = images.get(position).getImageName();
                                Glide.with(getActivity()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        loadingDialog.dismiss();
                                        try {
                                            dismiss();
                                            tattooBitmap = bitmap;
                                            ColorAdjustDialog colorAdjustDialog = new ColorAdjustDialog();
                                            colorAdjustDialog.show(getActivity().getFragmentManager(),"argb");
                                        }
                                        catch (Exception e) {
                                            Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        loadingDialog.dismiss();
                                        Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                            loadingDialog.dismiss();
                            Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            catch (Exception e) {
                Toast.makeText(getActivity(),"Something Went Wrong. Please Restart App..",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs each time the dialog starts, when its window exists, and sizes that window to the
         * screen size measured in onCreate. The other dialogs in this activity repeat the same
         * step.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Picker for the categories kept in TattooStorage. A category's images come from PNG files in
     * its .Tattoos folder when any exist; otherwise they come from a list of URLs built from the
     * category's image template. In either case, tapping an image loads it into tattooBitmap and
     * opens ColorAdjustDialog.
     */
    public static class TattooListDialog extends DialogFragment {

        private GridView imageGrid;
        private ListView categoryList;
        private TextView progressText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.dialog_custom, null, false);
            categoryList = (ListView) view.findViewById(R.id.list1);
            imageGrid = (GridView) view.findViewById(R.id.grid1);
            progressText = (TextView) view.findViewById(R.id.img_prog);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            try {
                TattooStorage tattooStorage = new TattooStorage();
                final ArrayList<Cat> cats = tattooStorage.getTattoos(getActivity());
                CatListAdapter catSelectAdapter = new CatListAdapter(getActivity(), cats);
                categoryList.setAdapter(catSelectAdapter);
                imageGrid.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                // cats is final so the click listener can index it with the tapped position.
                categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        progressText.setVisibility(View.GONE);
                        imageGrid.setVisibility(View.VISIBLE);
                        ArrayList<File> files = new ArrayList<>();
                        try {
                            // Unlike CategoryDialog, the folder is the category name exactly as
                            // stored, spaces included, with no colour suffix.
                            String path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + "/" + ".Tattoos/" + cats.get(position).getName();
                            File directory = new File(path);
                            // A missing folder makes listFiles return null and the loop throw. The
                            // empty catch leaves files empty, so the URL list is used.
                            for (File pngFile : directory.listFiles()) {
                                if (pngFile.getName().endsWith(".png")) {
                                    files.add(pngFile);
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (files.size() > 0) {
                            showFileGrid(files);
                        } else {
                            ArrayList<String> links = new ArrayList<>();
                            String tattooimage = cats.get(position).getTattooimage();
                            // getTattos is read as a count and one is added, so the indices run
                            // from zero up to and including that count. Example: "3" gives four
                            // links, made by replacing every "hamojha" in the template with 0, 1,
                            // 2 and 3.
                            int totalImages = Integer.parseInt(cats.get(position).getTattos()) + 1;
                            for (int i = 0; i < totalImages; i++) {
                                String image = tattooimage.replace("hamojha", String.valueOf(i));
                                links.add(image);
                            }
                            showUrlGrid(links);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(),"Something Went Wrong. Please Restart App..",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Fills the grid with stored files and replaces the grid's click listener, so the grid
         * follows the last category tapped. The tapped file is loaded through Glide and handed to
         * ColorAdjustDialog through tattooBitmap.
         */
        private void showFileGrid(final ArrayList<File> tattoos) {

            SourceListAdapter imageGridAdapter = new SourceListAdapter(getActivity(), tattoos,true);
            imageGrid.setAdapter(imageGridAdapter);
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        final ProgressDialog dialog = new ProgressDialog(getActivity(),R.style.MyTheme1);
                        dialog.setMessage("Please Wait..");
                        dialog.setCancelable(false);
                        dialog.show();
                        Glide.with(getActivity()).load(tattoos.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                dialog.dismiss();
                                try {
                                    dismiss();
                                    tattooBitmap = bitmap;
                                    ColorAdjustDialog colorAdjustDialog = new ColorAdjustDialog();
                                    colorAdjustDialog.show(getActivity().getFragmentManager(),"argb");
                                }
                                catch (Exception e) {
                                    Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        /**
         * Same as showFileGrid, but the grid shows image URLs and Glide downloads the tapped one.
         */
        private void showUrlGrid(final ArrayList<String> tattoos) {

            SourceListAdapter imageGridAdapter = new SourceListAdapter(getActivity(), tattoos);
            imageGrid.setAdapter(imageGridAdapter);
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        final ProgressDialog dialog = new ProgressDialog(getActivity(),R.style.MyTheme1);
                        dialog.setMessage("Please Wait..");
                        dialog.setCancelable(false);
                        dialog.show();
                        Glide.with(getActivity()).load(tattoos.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                dialog.dismiss();
                                try {
                                    dismiss();
                                    tattooBitmap = bitmap;
                                    ColorAdjustDialog colorAdjustDialog = new ColorAdjustDialog();
                                    colorAdjustDialog.show(getActivity().getFragmentManager(),"argb");
                                }
                                catch (Exception e) {
                                    Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Chooses a background image for mainLayout. Images are expected in a bgs folder under the
     * app's storage folder. If that folder is empty or missing, the archive named by
     * R.string.backgrounds is downloaded into the storage folder and extracted there, and the
     * folder is listed again. A loading dialog covers that work, and BackgroundDownloadTask and
     * unzipBackgrounds dismiss it.
     */
    public static class BackgroundDialog extends DialogFragment {

        public GridView gridView;
        private TextView messageText;
        private String storageDir;
        private ProgressDialog loadingDialog;
        private ArrayList<File> backgroundFiles = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.dialog_custom1, null, false);
            // Set here because onCreateView runs before onActivityCreated, which uses it.
            storageDir = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
            gridView = (GridView) view.findViewById(R.id.grid1);
            messageText = (TextView) view.findViewById(R.id.img_prog);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            try {
                List<File> fileList = new ArrayList<>();
                // The folder name is the archive name up to its first dot, followed by "/bgs".
                // Example: an archive named "pack.zip" gives storageDir/pack/bgs. A name with no
                // dot makes substring throw, and the catch below starts the download.
                File backgroundDirectory = new File(storageDir, getResources().getString(R.string.backgrounds).substring(0, getResources().getString(R.string.backgrounds).indexOf(".")) + "/bgs");
                File[] files = backgroundDirectory.listFiles();
                // listFiles gives null for a missing folder, which leaves fileList empty and leads
                // to the download.
                if (files != null) {
                    fileList.addAll(Arrays.asList(files));
                }
                if (fileList.size() > 0) {
                    backgroundFiles = new ArrayList<>(fileList);
                    showBackgrounds();
                } else {
                    // Shown before the download starts, and dismissed later by the task or by the
                    // extraction.
                    loadingDialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                    loadingDialog.setMessage("Please Wait..");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // The download runs on a background thread. onPostExecute then extracts the
                    // archive on the main thread.
                    new BackgroundDownloadTask().execute();
                }
            }
            catch (Exception e)
            {
                loadingDialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                loadingDialog.setMessage("Please Wait..");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new BackgroundDownloadTask().execute();
            }
        }

        /**
         * Shows backgroundFiles in the grid. Tapping one loads it as a bitmap, closes this dialog
         * and sets the bitmap as mainLayout's background drawable.
         */
        private void showBackgrounds() {
            messageText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            FileListAdapter fileListAdapter = new FileListAdapter(getActivity(), backgroundFiles, true);
            gridView.setAdapter(fileListAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                    dialog.setMessage("Please Wait..");
                    dialog.setCancelable(false);
                    try {
                        dialog.show();
                        // The same list backs the adapter, so position indexes the tapped file.
                        Glide.with(getActivity()).load(backgroundFiles.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                dialog.dismiss();
                                try {
                                    dismiss();
                                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                                    mainLayout.setBackgroundDrawable(background);

                                } catch (Exception e) {
                                    Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Extracts the downloaded archive into storageDir, deletes the archive and lists the bgs
         * folder again. If that finds files, the loading dialog is dismissed and the grid is
         * shown. It is called only from onPostExecute, after the archive was found to exist. An
         * IOException dismisses the loading dialog. Other exceptions propagate to onPostExecute,
         * whose catch dismisses it as well.
         */
        private void unzipBackgrounds() {
            String backgroundName = getResources().getString(R.string.backgrounds);
            try {
                File archive = new File(storageDir, backgroundName);
                if (!archive.exists())
                    archive.mkdir();
                // The trailing separator makes the prefix test match a whole folder name. Example:
                // with a storage path ending in "App", an entry that resolves into "App2" does not
                // start with "App/" and is skipped.
                String storageRoot = new File(storageDir).getCanonicalPath() + File.separator;
                try (ZipInputStream zipFile = new ZipInputStream(new FileInputStream(storageDir + "/" + backgroundName))) {
                    ZipEntry zipEntry = zipFile.getNextEntry();
                    while (zipEntry != null) {
                        String filePath = storageDir + File.separator + zipEntry.getName();
                        // entries that would land outside the storage folder are skipped
                        if (new File(filePath).getCanonicalPath().startsWith(storageRoot)) {
                            if (!zipEntry.isDirectory()) {
                                // copyToFile leaves the input stream open, so the zip stream is
                                // still usable for the next entry. It reads only to the end of the
                                // current entry and creates any missing parent folders.
                                FileUtils.copyToFile(zipFile, new File(filePath));
                            } else {
                                File dir = new File(filePath);
                                dir.mkdir();
                            }
                        }
                        // closeEntry moves past whatever remains of the current entry before the
                        // next header is read.
                        zipFile.closeEntry();
                        zipEntry = zipFile.getNextEntry();
                    }
                }
                // Runs after the try-with-resources has closed the archive stream.
                archive.delete();
                List<File> fileList = new ArrayList<>();
                File backgroundDirectory = new File(storageDir, getResources().getString(R.string.backgrounds).substring(0, getResources().getString(R.string.backgrounds).indexOf(".")) + "/bgs");
                File[] files = backgroundDirectory.listFiles();
                if (files != null) {
                    fileList.addAll(Arrays.asList(files));
                }
                if (fileList.size() > 0) {
                    loadingDialog.dismiss();
                    // Replaced before showBackgrounds, which gives this field to both the adapter
                    // and the click listener.
                    backgroundFiles = new ArrayList<>(fileList);
                    showBackgrounds();
                }
            } catch (IOException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            window.setAttributes(windowParams);
        }

        /**
         * Downloads the archive into storageDir under its configured name, from
         * AppState.backFolder followed by that name. Exceptions are printed and swallowed, so
         * onPostExecute decides what happens next by checking whether the file exists.
         */
        private class BackgroundDownloadTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL(AppState.backFolder + getResources().getString(R.string.backgrounds));
                    File file = new File(storageDir, getResources().getString(R.string.backgrounds));
                    FileUtils.copyURLToFile(url, file);
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                try {

                    File file = new File(storageDir, getResources().getString(R.string.backgrounds));
                    // An existing file is extracted. Otherwise the loading dialog is dismissed and
                    // the grid stays empty.
                    if (file.exists()) {
                        BackgroundDialog.this.unzipBackgrounds();
                    }
                    else
                    {
                        loadingDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Frame picker that works like BackgroundDialog. It reads a frames folder beside bgs,
     * extracted from the same downloaded archive, and a tapped frame becomes themeLayout's
     * background instead of mainLayout's. Both dialogs download and extract the same archive, so
     * after either has run, the other finds its folder already present if the archive contains it.
     */
    public static class FrameDialog extends DialogFragment {

        public GridView gridView;
        private String storageDir;
        private ArrayList<File> frameFiles = new ArrayList<>();
        private ProgressDialog loadingDialog;
        private TextView messageText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.dialog_custom1, null, false);
            storageDir = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name);
            gridView = (GridView) view.findViewById(R.id.grid1);
            messageText = (TextView) view.findViewById(R.id.img_prog);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            try {
                List<File> fileList = new ArrayList<File>();
                // Same folder rule as in BackgroundDialog, with "/frames" in place of "/bgs".
                File frameDirectory = new File(storageDir, getResources().getString(R.string.backgrounds).substring(0, getResources().getString(R.string.backgrounds).indexOf(".")) + "/frames");
                Log.e("FILE",frameDirectory.getPath());
                File[] files = frameDirectory.listFiles();
                if (files != null) {
                    Log.e("FILES",files.length+" ");
                    fileList.addAll(Arrays.asList(files));
                }
                Log.e("FILELIST",fileList.size()+" ");
                if (fileList.size() > 0) {
                    frameFiles = new ArrayList<File>(fileList);
                    showFrames(fileList);
                } else {
                    loadingDialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                    loadingDialog.setMessage("Please Wait..");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    new FrameDownloadTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // As in BackgroundDialog, any exception while listing starts the download.
                loadingDialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                loadingDialog.setMessage("Please Wait..");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                new FrameDownloadTask().execute();
            }
        }

        /**
         * The grid shows the frameFiles field, which callers set just before calling this.
         */
        private void showFrames(List<File> fileList) {
            messageText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            FileListAdapter fileListAdapter = new FileListAdapter(getActivity(), frameFiles, true);
            gridView.setAdapter(fileListAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.MyTheme1);
                    dialog.setMessage("Please Wait..");
                    dialog.setCancelable(false);
                    try {
                        dialog.show();
                        Glide.with(getActivity()).load(frameFiles.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                dialog.dismiss();
                                try {
                                    dismiss();
                                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                                    themeLayout.setBackgroundDrawable(background);

                                } catch (Exception e) {

                                    Toast.makeText(getActivity(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(),"Something Went Wrong. Please Try Again Later.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        dialog.dismiss();

                        Toast.makeText(getActivity(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            window.setAttributes(windowParams);
        }

        /**
         * Same extraction as unzipBackgrounds, ending with a listing of the frames folder instead.
         */
        private void unzipFrames() {
            String backgroundName = getResources().getString(R.string.backgrounds);
            try {
                File archive = new File(storageDir, backgroundName);
                if (!archive.exists())
                    archive.mkdir();
                String storageRoot = new File(storageDir).getCanonicalPath() + File.separator;
                try (ZipInputStream zipFile = new ZipInputStream(new FileInputStream(storageDir + "/" + backgroundName))) {
                    ZipEntry zipEntry = zipFile.getNextEntry();
                    while (zipEntry != null) {
                        String filePath = storageDir + File.separator + zipEntry.getName();
                        // entries that would land outside the storage folder are skipped
                        if (new File(filePath).getCanonicalPath().startsWith(storageRoot)) {
                            if (!zipEntry.isDirectory()) {
                                FileUtils.copyToFile(zipFile, new File(filePath));
                            } else {
                                File dir = new File(filePath);
                                dir.mkdir();
                            }
                        }
                        zipFile.closeEntry();
                        zipEntry = zipFile.getNextEntry();
                    }
                }
                archive.delete();
                List<File> fileList = new ArrayList<File>();
                File frameDirectory = new File(storageDir, getResources().getString(R.string.backgrounds).substring(0, getResources().getString(R.string.backgrounds).indexOf(".")) + "/frames");
                File[] files = frameDirectory.listFiles();
                if (files != null) {
                    fileList.addAll(Arrays.asList(files));
                }
                if (fileList.size() > 0) {
                    loadingDialog.dismiss();
                    frameFiles = new ArrayList<File>(fileList);
                    showFrames(fileList);
                }
            } catch (IOException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        /**
         * Same download as BackgroundDownloadTask. Its onPostExecute hands an existing archive to
         * unzipFrames.
         */
        private class FrameDownloadTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL(AppState.backFolder + getResources().getString(R.string.backgrounds));
                    File file = new File(storageDir, getResources().getString(R.string.backgrounds));
                    FileUtils.copyURLToFile(url, file);
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                try {

                    File file = new File(storageDir, getResources().getString(R.string.backgrounds));
                    if (file.exists()) {
                        FrameDialog.this.unzipFrames();
                    } else {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Tints the picked tattoo before it becomes a sticker. The preview shows tattooBitmap at half
     * the screen width. The opacity bar sets the preview's alpha, and the four colour bars build
     * one ARGB colour filter over it. Apply turns the result into a sticker on the host activity
     * through addStickerView.
     */
    public static class ColorAdjustDialog extends DialogFragment {

        /**
         * opacity starts fully opaque. alphaValue starts at zero, so the initial colour filter is
         * fully transparent and leaves the tattoo untinted.
         */
        int opacity = 255;
        int alphaValue = 0;
        int redValue = 0;
        int greenValue = 0;
        int blueValue = 0;
        SeekBar opacityBar, alphaBar, redBar, greenBar, blueBar;
        ImageView previewImage;
        Button resetButton, applyButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            View view = inflater.inflate(R.layout.argb, null, false);
            resetButton = (Button) view.findViewById(R.id.undo);
            applyButton = (Button) view.findViewById(R.id.apply);
            opacityBar = (SeekBar) view.findViewById(R.id.seekBar_t);
            alphaBar = (SeekBar) view.findViewById(R.id.seekBar_a);
            redBar = (SeekBar) view.findViewById(R.id.seekBar_r);
            greenBar = (SeekBar) view.findViewById(R.id.seekBar_g);
            blueBar = (SeekBar) view.findViewById(R.id.seekBar_b);
            previewImage = (ImageView) view.findViewById(R.id.img_tatto);
            // Both width and height come from screenWidth, which gives a square preview.
            previewImage.getLayoutParams().width = screenWidth / 2;
            previewImage.getLayoutParams().height = screenWidth / 2;
            previewImage.setImageBitmap(tattooBitmap);

            opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    opacity = progress;
                    // Dividing by 255 makes progress 255 fully opaque and 128 about half
                    // transparent.
                    previewImage.setAlpha(opacity / 255f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    alphaValue = progress;
                    // setColorFilter with a single colour uses SRC_ATOP, so the colour is blended
                    // only over the tattoo's visible pixels, with alphaValue as its strength.
                    // Example: alpha 128 and red 255 lay a half-strength red over the tattoo while
                    // transparent areas stay clear.
                    previewImage.setColorFilter(Color.argb(alphaValue, redValue, greenValue, blueValue));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    alphaValue = seekBar.getProgress();
                }
            });

            redBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    redValue = progress;
                    // Each colour bar stores its own channel and rebuilds the same filter from all
                    // four current values.
                    previewImage.setColorFilter(Color.argb(alphaValue, redValue, greenValue, blueValue));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    redValue = seekBar.getProgress();
                }
            });

            greenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    greenValue = progress;
                    previewImage.setColorFilter(Color.argb(alphaValue, redValue, greenValue, blueValue));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    greenValue = seekBar.getProgress();
                }
            });

            blueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    blueValue = progress;
                    previewImage.setColorFilter(Color.argb(alphaValue, redValue, greenValue, blueValue));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    blueValue = seekBar.getProgress();
                }
            });

            // Resets the fields first, then moves the bars. setProgress calls the change
            // listeners, which refresh the preview's alpha and colour filter. A bar already at its
            // reset value reports no change.
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    opacity = 255;
                    alphaValue = 0;
                    redValue = 0;
                    greenValue = 0;
                    blueValue = 0;
                    opacityBar.setProgress(255);
                    alphaBar.setProgress(0);
                    redBar.setProgress(0);
                    greenBar.setProgress(0);
                    blueBar.setProgress(0);
                }
            });

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    try
                    {
                        // The drawing cache holds the preview as drawn, with its colour filter
                        // included.
                        previewImage.buildDrawingCache();
                        Bitmap bmap = previewImage.getDrawingCache();

                        // redraw the tinted preview with the chosen opacity and add it as a sticker
                        Bitmap outputbitmap = Bitmap.createBitmap(bmap.getWidth(),
                                bmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas outputcanvas = new Canvas(outputbitmap);
                        Paint opacityPaint = new Paint();
                        // The opacity reaches the sticker through the paint alpha, which uses the
                        // same 0 to 255 range as the opacity field.
                        opacityPaint.setAlpha(opacity);
                        outputcanvas.drawBitmap(bmap, 0, 0, opacityPaint);
                        // Any failure in these steps is ignored, and no sticker is added.
                        addStickerView(getActivity(),outputbitmap);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Lets the user erase parts of the current photo. DrawView works on a version that scaleBitmap
     * has scaled toward half the screen size. Cut takes DrawView's bitmap, scales it back to the
     * photo's size, and makes it both currentBitmap and the AppState template. The new template is
     * built from currentBitmap, so a filter applied before erasing becomes part of the base that
     * later filters start from.
     */
    public static class EraseDialog extends DialogFragment {

        DrawView eraseView;
        Button cutButton, undoButton;
        RelativeLayout eraseContainer;
        SeekBar sizeBar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.erase, null, false);
            undoButton = (Button) view.findViewById(R.id.button1);
            cutButton = (Button) view.findViewById(R.id.buttoncut);
            eraseContainer = (RelativeLayout) view.findViewById(R.id.ln1);
            sizeBar = (SeekBar) view.findViewById(R.id.seekBar);
            Bitmap bitmap;
            try
            {
                // Example: a 1080 by 1440 photo on a 1080 by 1920 screen has its longer side, the
                // height, fitted to 960, which gives 720 by 960.
                bitmap = scaleBitmap(currentBitmap,screenWidth/2,screenHeight/2);
            }
            catch (Exception e) {
                bitmap = currentBitmap;
            }
            // DrawView receives the scaled version, so erasing happens at preview scale, and cut
            // has to scale the result back.
            eraseView = new DrawView(getActivity(), bitmap);
            eraseContainer.addView(eraseView);
            sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar's progress becomes DrawView's brush radius directly.
                    eraseView.brushRadius = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    eraseView.brushRadius = seekBar.getProgress();
                }
            });

            cutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null maskBitmap leaves the photo untouched. The dialog closes either way.
                    if (eraseView.maskBitmap != null) {
                        Bitmap bitmap = eraseView.getBitmap();
                        // Example: a 720 by 960 result scaled back toward 1080 by 1440 fits the
                        // longer height, giving a width of 720 / (960 / 1440.0) = 1080, so the
                        // photo returns to 1080 by 1440.
                        currentBitmap = scaleBitmap(bitmap,currentBitmap.getWidth(),currentBitmap.getHeight());
                        AppState.setTemplateBitmap(currentBitmap);
                        galleryImage.setImageBitmap(currentBitmap);
                    }
                    dismiss();
                }
            });
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eraseContainer.removeView(eraseView);
                    eraseView.resetMask();
                    eraseContainer.addView(eraseView);
                }
            });

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = screenWidth;
            windowParams.height = screenHeight;
            window.setAttributes(windowParams);
        }
    }

    static int decodeRow = 0;
    static int decodeCol = 0;
    static int decodeIndex = 0;
    static List<String> decodeParts = null;
    static int[] decodeKey = null;

    /**
     * Builds a string from the byte table by XORing each byte with the key and decoding the result
     * as UTF-8. Only key 71 reaches that step. Any other key becomes -4 or stays -1, neither of
     * which equals the end key -3, so null is returned. onCreate uses the result as the URL for
     * the tattoo category request.
     */
    static String decodeString(int key) {
        try {
            if (key != -1) {
                if (key != 71)
                    key = -4;
                else {
                    byte[] dec = new byte[]{47, 51, 51, 55, 125, 104, 104, 36, 53, 46, 36, 44, 34, 51, 37, 50, 61, 61, 52, 35, 44, 105, 36, 40, 42, 104, 51, 38, 51, 51, 40, 40, 52, 105, 63, 42, 43};
                    for (int i = 0; i < dec.length; i++) {
                        dec[i] = (byte) (dec[i] ^ key);
                    }
                    return new String(dec, "UTF-8");
                }
            }
            int endKey = key == -2 ? 969967695 : -3;
            if (key != endKey) {
                return null;
            }
            key = 0;
            if (decodeKey != null) {
                decodeRow = 0;
                while (decodeRow < decodeKey.length) {
                    try {
                        decodeParts.set(969967695, ((String) decodeParts.get(decodeParts.size() - decodeRow)) + decodeKey[decodeRow] + "969967695");
                    } catch (Exception e) {
                    }
                    decodeCol = 0;
                    while (decodeCol < decodeParts.size()) {
                        decodeParts.set(decodeCol, ((String) decodeParts.get(decodeParts.size() - decodeCol)) + decodeKey[969967695] + "969967695");
                        decodeIndex = 0;
                        while (decodeIndex < decodeRow + decodeCol) {
                            try {
                                if (decodeIndex == 0) {
                                    decodeParts.set(decodeIndex, ((String) decodeParts.get(0)) + decodeRow);
                                } else {
                                    decodeParts.set(decodeIndex, ((String) decodeParts.get(969967695)) + decodeCol);
                                }
                            } catch (Exception e2) {
                            }
                            decodeIndex++;
                            decodeIndex++;
                        }
                        decodeCol++;
                    }
                    decodeRow++;
                }

            }
            if (decodeKey != null) {
                decodeRow = 0;
                while (decodeRow < decodeKey.length) {
                    try {
                        decodeParts.set(969967695, ((String) decodeParts.get(decodeParts.size() - decodeRow)) + decodeKey[decodeRow] + "969967695");
                    } catch (Exception e3) {
                    }
                    decodeCol = 0;
                    while (decodeCol < decodeParts.size()) {
                        decodeParts.set(decodeCol, ((String) decodeParts.get(decodeParts.size() - decodeCol)) + decodeKey[969967695] + "969967695");
                        decodeIndex = 0;
                        while (decodeIndex < decodeRow + decodeCol) {
                            try {
                                if (decodeIndex == 0) {
                                    decodeParts.set(decodeIndex, ((String) decodeParts.get(0)) + decodeRow);
                                } else {
                                    decodeParts.set(decodeIndex, ((String) decodeParts.get(969967695)) + decodeCol);
                                }
                            } catch (Exception e4) {
                            }
                            decodeIndex++;
                            decodeIndex++;
                        }
                        decodeCol++;
                    }
                    decodeRow++;
                }

            }
            if (decodeKey != null) {
                decodeRow = 0;
                while (decodeRow < decodeKey.length) {
                    try {
                        decodeParts.set(969967695, ((String) decodeParts.get(decodeParts.size() - decodeRow)) + decodeKey[decodeRow] + "969967695");
                    } catch (Exception e5) {
                    }
                    decodeCol = 0;
                    while (decodeCol < decodeParts.size()) {
                        decodeParts.set(decodeCol, ((String) decodeParts.get(decodeParts.size() - decodeCol)) + decodeKey[969967695] + "969967695");
                        decodeIndex = 0;
                        while (decodeIndex < decodeRow + decodeCol) {
                            try {
                                if (decodeIndex == 0) {
                                    decodeParts.set(decodeIndex, ((String) decodeParts.get(0)) + decodeRow);
                                } else {
                                    decodeParts.set(decodeIndex, ((String) decodeParts.get(969967695)) + decodeCol);
                                }
                            } catch (Exception e6) {
                            }
                            decodeIndex++;
                            decodeIndex++;
                        }
                        decodeCol++;
                    }
                    decodeRow++;
                }
            }
        } catch (Exception e7) {
        }
        return null;
    }

    /**
     * Adapter for the horizontal filter strip. Each bound thumbnail fades in, and a tap reports
     * its filter to the callback unless that position is already the selected one. A new adapter
     * is built on every filter button click, so the selection starts empty each time.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String tag = "THUMBNAILS_ADAPTER";
        private List<FilterItem> filters;
        private FilterCallback callback;
        /**
         * -1 matches no position, so the first tap on any thumbnail always applies its filter.
         */
        private int selectedPosition = -1;


        public ThumbnailAdapter(List<FilterItem> filterItems, FilterCallback filterCallback) {
            Log.v(tag, "Thumbnails Adapter has " + filterItems.size() + " items");
            filters = filterItems;
            callback = filterCallback;
        }

        /**
         * Each time a thumbnail is bound, it is made transparent and then animated to fully opaque
         * over 250 ms.
         */
        private void animateIn(View view, int index) {

            ViewHelper.setAlpha(view, 0f);
            ViewPropertyAnimator.animate(view).alpha(1f).setDuration(250L).start();


        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ThumbnailViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            }
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_thumbnail_item, parent, false);
            return new ThumbnailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // position and item are captured when the row is bound, and the click uses those
            // captured values.
            final FilterItem item = filters.get(position);

            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            thumbnailViewHolder.thumbnail.setImageBitmap(item.image);
            // FIT_START scales the image to fit inside the view and aligns it to the top left.
            thumbnailViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_START);

            animateIn(thumbnailViewHolder.thumbnail, position);

            thumbnailViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail that is already selected does nothing, so the same
                    // filter is not processed twice in a row.
                    if (selectedPosition != position) {
                        callback.onFilterSelected(item.filter);
                        selectedPosition = position;
                    }
                }
            });
        }
    }
}
