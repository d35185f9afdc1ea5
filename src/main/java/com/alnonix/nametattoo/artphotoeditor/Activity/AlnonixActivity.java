/*
 * Home screen of the app: it shows a slideshow of tattoo images, a strip of up to fifteen device
 * photos, and buttons that lead to the editor, the saved images, the live wallpaper and the store
 * page. Photos from the picker (request 1), the camera (request 2) or a thumbnail all reach
 * GalleryActivity2 as a "uri" string extra, often after an interstitial ad closes. onResume builds
 * and loads a fresh interstitial and starts a 3-second slideshow chain on the handler, and onStop
 * removes that chain. The camera's output Uri lives in tempPhotoUri, which onSaveInstanceState
 * stores and onCreate reads back so the result can still be handled after a recreation. Several
 * choices depend on static AppState fields: tattooFolder picks bundled drawables or Glide loads
 * from imagesFolder, and mainBitmap is filled before the wallpaper service is opened.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.MyWallpaperService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlnonixActivity extends AppCompatActivity {
    /**
     * Both slideshow paths draw into this switcher, which must have its view factory set in
     * onCreate before the first image is given to it.
     */
    private ImageSwitcher imageSwitcher;
    /**
     * Eight bundled slides shown when AppState.tattooFolder is "tattoo". Its length also bounds
     * slideIndex in the remote mode, so Glide loads cycle through indexes 0 to 7 as well.
     */
    private int[] tattooDrawables = new int[]{
            R.drawable.tat_1,
            R.drawable.tat_2,
            R.drawable.tat_3,
            R.drawable.tat_4,
            R.drawable.tat_5,
            R.drawable.tat_6,
            R.drawable.tat_7,
            R.drawable.tat_8,
    };
    /**
     * Set each time the selfie button is pressed, and kept across a recreation while the camera is
     * open. It is read when request 2 returns without a URI of its own.
     */
    private Uri tempPhotoUri;
    /**
     * Advanced by the slideshow runnable before each showNextTattoo call and wrapped to 0 there.
     * onCreate shows index 0, so the first tick shows index 1. It is not reset on resume, so the
     * slideshow continues from where it stopped.
     */
    private int slideIndex = 0;
    /**
     * Created with the thread that builds the activity, so posted runnables run on the main
     * thread, where the ImageSwitcher may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Replaced in every onResume. The runnable re-posts whatever this field holds, so
     * removeCallbacks must be passed the current value to end the chain.
     */
    private Runnable slideshowRunnable;
    private TextView selfieButton, galleryButton, privacyLink;
    private LinearLayout folderLayout, wallpaperLayout, rateLayout, tattoosLayout;
    /**
     * Rebuilt and loaded in each onResume. Each action that shows it sets its own listener right
     * after show(), and that listener decides where the screen goes once the ad closes or fails.
     */
    private InterstitialAd interstitialAd;
    /**
     * Queries the external image store for file paths and wraps each non-empty path as a file Uri.
     * The list is returned in the reverse of the provider's row order. An empty store gives an
     * empty list, while any exception, such as a null cursor or a missing column, gives null,
     * which onCreate reads as "no thumbnails".
     */
    private ArrayList<Uri> loadGalleryUris(Activity context) {
        ArrayList<Uri> uris = null;
        try {
            uris = new ArrayList<Uri>();
            Uri allImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
            // try-with-resources closes the cursor even when the loop throws. The exception then
            // reaches the outer catch and the whole result becomes null.
            try (Cursor cursor = context.getContentResolver().query(allImagesUri, projection, null, null, null)) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String absolutePathOfImage = cursor.getString(columnIndex);
                    // Rows whose path is an empty string are skipped and do not count toward the
                    // fifteen thumbnail slots.
                    if (!absolutePathOfImage.equals("")) {
                        Uri uri = Uri.fromFile(new File(absolutePathOfImage));
                        uris.add(uri);
                    }
                }
            }
            // Rows A, B, C come back as C, B, A, so the first thumbnail shows the provider's last
            // row.
            Collections.reverse(uris);
        } catch (Exception e) {
            // Discards any partly built list, so callers only ever see a complete list or null.
            uris = null;
        }
        return uris;
    }

    /**
     * Opens the system wallpaper screen for MyWallpaperService after making sure
     * AppState.mainBitmap holds an image. From Jelly Bean the change-live-wallpaper action targets
     * that component directly; on older releases the general live wallpaper chooser opens instead.
     * Any exception, such as no activity handling the intent, ends in a toast.
     */
    private void setLiveWallpaper() {
        try {
            // Only fills the bitmap when it is null, so an image already placed in AppState by
            // other screens is kept, and the first bundled tattoo is the default.
            if (AppState.mainBitmap == null)
                AppState.mainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tat_1);

            // The component extra is put on the intent in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(this, MyWallpaperService.class));
                startActivity(intent);
            } else {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(this, MyWallpaperService.class));
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the slide for slideIndex, which the runnable has already advanced. An index of 8 wraps
     * to 0 first. In remote mode, index 3 turns every "hamojha" in AppState.imagesFolder into "3",
     * and the image arrives later through the Glide target. Exceptions are swallowed, so a bad
     * frame leaves the previous image on screen.
     */
    private void showNextTattoo() {
        try {
            if (slideIndex == tattooDrawables.length)
                slideIndex = 0;

            // The exact value "tattoo" selects bundled drawables; any other value selects Glide
            // loading from AppState.imagesFolder.
            if (AppState.tattooFolder.equals("tattoo"))
                imageSwitcher.setImageResource(tattooDrawables[slideIndex]);
            else {
                // the placeholder in the folder address is replaced by the slide index
                Glide.with(this)
                        .load(AppState.imagesFolder.replace("hamojha", String.valueOf(slideIndex)))
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // Glide calls this on the main thread once the download decodes,
                                // and the switcher then changes to the new image.
                                imageSwitcher.setImageDrawable(resource);
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes results by request code: 1 is the ACTION_GET_CONTENT picker and 2 is the camera
     * capture. On RESULT_OK the chosen Uri goes to GalleryActivity2, either after the loaded
     * interstitial closes or at once when no ad is ready. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // show() comes before setAdListener here, and the listener then carries the
                    // navigation, so GalleryActivity2 opens only when the ad closes or reports a
                    // failure.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // resultData is read when the ad closes, not when the result
                                // arrives, which is why the parameter is declared final.
                                Uri uri = resultData.getData();
                                Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                                intent.putExtra("uri", uri.toString());
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Uri uri = resultData.getData();
                                Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                                intent.putExtra("uri", uri.toString());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // No ad is ready, so the picked Uri is passed on at once. A null Intent or
                        // null data throws here and ends in the error toast.
                        Uri uri = resultData.getData();
                        Intent intent = new Intent(this, GalleryActivity2.class);
                        intent.putExtra("uri", uri.toString());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Picture was not taken", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Picture was not taken", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri;
                    // A camera given EXTRA_OUTPUT may return a null Intent or an Intent without
                    // data. For example, RESULT_OK with a null Intent makes uri the FileProvider
                    // Uri of cache/temp.jpeg that the selfie tap created, or the value restored in
                    // onCreate.
                    if(resultData != null && resultData.getData() != null)
                    uri = resultData.getData();
                    else uri = tempPhotoUri;
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The listener reads this copy when the ad closes, so the chosen Uri is
                        // fixed at this point.
                        final Uri finalUri = uri;
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                                intent.putExtra("uri", finalUri.toString());
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                                intent.putExtra("uri", finalUri.toString());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Without a loaded ad, the editor opens straight away with the content or
                        // file Uri as a string.
                        Intent intent = new Intent(this, GalleryActivity2.class);
                        intent.putExtra("uri", uri.toString());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Picture was not taken", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Picture was not taken", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the default back handling: the screen opens MoreActivity and finishes itself. When
     * an ad is loaded, both steps wait until it closes or fails.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MoreActivity
                    // in the task, so going back returns to it and does not stack a new copy.
                    startActivity(new Intent(AlnonixActivity.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    startActivity(new Intent(AlnonixActivity.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
        } else {
            startActivity(new Intent(AlnonixActivity.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            this.finish();
        }
    }

    /**
     * Restores tempPhotoUri, binds the views, shows the first slide, fills the thumbnails and
     * wires every button. Restoring comes first because onActivityResult for a pending camera
     * capture is delivered after onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated while the camera is open, the Uri saved under
        // "tempPhotoUri" comes back here and is used by the request 2 branch.
        if (savedInstanceState != null)
            tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
        setContentView(R.layout.activity_alnonix);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        selfieButton = (TextView) findViewById(R.id.tv_selfie);
        galleryButton = (TextView) findViewById(R.id.tv_gallery);
        privacyLink = (TextView) findViewById(R.id.privacy);
        // Opens the policy page in whichever app handles ACTION_VIEW for that address.
        privacyLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example/2017/03/this-privacy-policy-explains-our-policy.html")));
            }
        });
        // setFactory asks this factory for the switcher's two child views, so it must run before
        // any setImageResource or setImageDrawable call on the switcher.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // FILL_PARENT is the older name for MATCH_PARENT, so each child fills the switcher
                // and CENTER_CROP crops the image to fit.
                myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                return myView;
            }
        });

        // Shows slide 0 at once with the same mode test as showNextTattoo. The slideshow runnable
        // moves on to index 1 three seconds after onResume.
        if (AppState.tattooFolder.equals("tattoo"))
            imageSwitcher.setImageResource(tattooDrawables[0]);
        else {
            Glide.with(AlnonixActivity.this)
                    .load(AppState.imagesFolder.replace("hamojha", "0"))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageSwitcher.setImageDrawable(resource);
                        }
                    });
        }

        // Fifteen slots, filled in order from the first fifteen entries of galleryUris.
        final ImageView gallery1 = (ImageView) findViewById(R.id.home_gallery_1),
                gallery2 = (ImageView) findViewById(R.id.home_gallery_2),
                gallery3 = (ImageView) findViewById(R.id.home_gallery_3),
                gallery4 = (ImageView) findViewById(R.id.home_gallery_4),
                gallery5 = (ImageView) findViewById(R.id.home_gallery_5),
                gallery6 = (ImageView) findViewById(R.id.home_gallery_6),
                gallery7 = (ImageView) findViewById(R.id.home_gallery_7),
                gallery8 = (ImageView) findViewById(R.id.home_gallery_8),
                gallery9 = (ImageView) findViewById(R.id.home_gallery_9),
                gallery10 = (ImageView) findViewById(R.id.home_gallery_10),
                gallery11 = (ImageView) findViewById(R.id.home_gallery_11),
                gallery12 = (ImageView) findViewById(R.id.home_gallery_12),
                gallery13 = (ImageView) findViewById(R.id.home_gallery_13),
                gallery14 = (ImageView) findViewById(R.id.home_gallery_14),
                gallery15 = (ImageView) findViewById(R.id.home_gallery_15);
        // A null list skips every slot. With fewer than fifteen images, get(i) throws
        // IndexOutOfBoundsException inside that slot's own try before its listener is set. For
        // example, three images fill and wire slots 1 to 3, and slots 4 to 15 keep their layout
        // image and stay unclickable.
        final ArrayList<Uri> galleryUris = loadGalleryUris(this);
        if (galleryUris != null) {
            try {
                // Every slot repeats this pattern with its own index: load the thumbnail with
                // Glide, then open GalleryActivity2 with the same Uri when tapped.
                Glide.with(this).load(galleryUris.get(0)).into(gallery1);
                gallery1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        // The list is never changed after onCreate, so the tap reads the same
                        // entry that the thumbnail shows.
                        intent.putExtra("uri", galleryUris.get(0).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(1)).into(gallery2);
                gallery2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(1).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(2)).into(gallery3);
                gallery3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(2).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(3)).into(gallery4);
                gallery4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(3).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(4)).into(gallery5);
                gallery5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(4).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(5)).into(gallery6);
                gallery6.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(5).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(6)).into(gallery7);
                gallery7.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(6).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(7)).into(gallery8);
                gallery8.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(7).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(8)).into(gallery9);
                gallery9.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(8).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(9)).into(gallery10);
                gallery10.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(9).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(10)).into(gallery11);
                gallery11.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(10).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(11)).into(gallery12);
                gallery12.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(11).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(12)).into(gallery13);
                gallery13.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(12).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                Glide.with(this).load(galleryUris.get(13)).into(gallery14);
                gallery14.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(13).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
            try {
                // Index 14 is the last slot, so entries after the fifteenth never appear on this
                // screen.
                Glide.with(this).load(galleryUris.get(14)).into(gallery15);
                gallery15.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AlnonixActivity.this, GalleryActivity2.class);
                        intent.putExtra("uri", galleryUris.get(14).toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
        }

        // The four action rows below are bound here and each gets its own click handling.
        folderLayout = (LinearLayout) findViewById(R.id.folder);
        rateLayout = (LinearLayout) findViewById(R.id.rate);
        wallpaperLayout = (LinearLayout) findViewById(R.id.lwp);
        tattoosLayout = (LinearLayout) findViewById(R.id.tattoos);

        // Opens TattooGalleryActivity directly, without an ad.
        tattoosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AlnonixActivity.this, TattooGalleryActivity.class));
            }
        });

        // When the interstitial from onResume is loaded, the wallpaper screen opens after the ad
        // closes or fails. Otherwise the wallpaper screen opens at once, and a one-off ad is
        // requested that shows itself whenever loading completes.
        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            setLiveWallpaper();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            setLiveWallpaper();
                        }
                    });
                } else {
                    // A separate local ad, so the field keeps its own loading state. Its listener
                    // reads this final variable to show it.
                    final InterstitialAd ad = new InterstitialAd(AlnonixActivity.this);
                    ad.setAdUnitId(getString(R.string.Admob_Intrestial1));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    ad.loadAd(adRequest);
                    ad.setAdListener(new AdListener() {
                        // A failed load of the one-off ad does nothing, since setLiveWallpaper has
                        // already been called below.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdLoaded() {
                            if (ad.isLoaded()) {
                                ad.show();
                            }
                        }
                    });
                    setLiveWallpaper();
                }
            }
        });

        // Tries the store app through the market scheme. When no activity handles that,
        // ActivityNotFoundException switches to the store's web page for the same package id.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        // Same ad pattern as the wallpaper row: SavedGalleryActivity opens after the loaded ad, or
        // at once alongside a one-off ad request.
        folderLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(new Intent(AlnonixActivity.this, SavedGalleryActivity.class));
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            startActivity(new Intent(AlnonixActivity.this, SavedGalleryActivity.class));
                        }
                    });
                } else {
                    final InterstitialAd ad = new InterstitialAd(AlnonixActivity.this);
                    ad.setAdUnitId(getString(R.string.Admob_Intrestial1));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    ad.loadAd(adRequest);
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdLoaded() {
                            if (ad.isLoaded()) {
                                ad.show();
                            }
                        }
                    });
                    startActivity(new Intent(AlnonixActivity.this, SavedGalleryActivity.class));
                }
            }
        });

        // Starts a camera capture into a FileProvider Uri for cache/temp.jpeg, keeping the Uri in
        // tempPhotoUri for the request 2 result. Any exception, such as getUriForFile rejecting
        // the path, shows a toast and no camera opens.
        selfieButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    File file = new File(getCacheDir(), "temp.jpeg");
                    // A leftover file from an earlier capture is deleted so it cannot be mistaken
                    // for the new photo. When the file is absent, the parent cache directory is
                    // created if needed.
                    if (file.exists()) {
                        file.delete();
                    } else
                        file.getParentFile().mkdirs();
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared under that authority whose paths cover the cache
                    // directory.
                    tempPhotoUri = FileProvider.getUriForFile(AlnonixActivity.this, AlnonixActivity.this.getPackageName() + ".provider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);

                    // From Lollipop, the system copies EXTRA_OUTPUT into the Intent's ClipData and
                    // grants the camera read and write access to it. On Jelly Bean the ClipData is
                    // set by hand so the flags apply to it. Below that, every activity that could
                    // handle the capture is granted access explicitly. The camera writes the photo,
                    // so write access is granted with read.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        intent.setClipData(ClipData.newUri(getContentResolver(), "photo", tempPhotoUri));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        // Every package with an activity that can take the capture intent gets
                        // read and write access, because the app that will answer is not known
                        // yet.
                        List<ResolveInfo> resInfoList = AlnonixActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            AlnonixActivity.this.grantUriPermission(packageName, tempPhotoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }

                    // Request code 2 sends the result to the camera branch of onActivityResult.
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Unable to Open Camera", Toast.LENGTH_SHORT).show();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Writes tempPhotoUri under the key onCreate reads. A null Uri is stored as null and comes
     * back as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempPhotoUri", tempPhotoUri);
    }

    /**
     * Creates and loads a new interstitial on every resume, replacing the previous object. Loading
     * is asynchronous, so until it completes isLoaded() is false and the actions take their no-ad
     * paths. Any exception during setup leaves the slideshow to start anyway.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.Admob_Intrestial1));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
        }

        try {
            // The runnable re-posts itself every 3000 ms, so the slideshow runs until its
            // callbacks are removed in onStop. A chain still queued from a pause without a stop
            // is dropped first, so only one runs.
            handler.removeCallbacks(slideshowRunnable);
            // A new runnable on each resume. It advances the index before drawing, so slides
            // follow 1, 2, ... 7, 0 after the initial slide 0.
            slideshowRunnable = new Runnable() {
                public void run() {
                    slideIndex++;
                    showNextTattoo();
                    // Reads the field, not a captured reference, so the chain continues with
                    // whichever runnable the field currently holds.
                    handler.postDelayed(slideshowRunnable, 3000);
                }
            };
            handler.postDelayed(slideshowRunnable, 3000);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the slideshow runnable and then every message on this handler, since a null token
     * matches all of them. The slideshow is therefore stopped while the screen is hidden and
     * restarts with a new chain in the next onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            handler.removeCallbacks(slideshowRunnable);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }
}
