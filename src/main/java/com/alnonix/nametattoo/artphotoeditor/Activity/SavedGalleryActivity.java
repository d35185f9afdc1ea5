/*
 * Shows each entry of the app's folder on external storage as a two-column grid of thumbnails and
 * offers actions on each one. onCreate lists the folder into imagePaths and hands that same array
 * to GalleryAdapter. A tap on a tile sends its adapter position back to showItemOptions, which
 * indexes the same array. From the options dialog the user can set a static wallpaper, start the
 * live wallpaper flow through the static AppState.mainBitmap, share the file through a
 * FileProvider URI, or delete it, after which the activity restarts to rescan the folder. The
 * typeface loaded in onCreate styles the toolbar title and both confirmation messages.
 */
package com.alnonix.nametattoo.artphotoeditor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnonix.nametattoo.artphotoeditor.R;
import com.alnonix.nametattoo.artphotoeditor.Utils.AppState;
import com.alnonix.nametattoo.artphotoeditor.Utils.MyWallpaperService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.IOException;

/**
 * Screen state lives in these fields. showItemOptions and the adapter both rely on imagePaths
 * staying the array the adapter was built from.
 */
public class SavedGalleryActivity extends AppCompatActivity {
    /**
     * Message shown in place of the grid when the folder has no entries or cannot be listed.
     */
    private TextView emptyView;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    /**
     * Absolute paths of the folder's entries, in listFiles order, so index i is both tile i and
     * path i. Stays null if listing fails.
     */
    private String[] imagePaths;
    /**
     * Loaded once in onCreate and reused for the toolbar title and for the message text of both
     * confirmation dialogs.
     */
    private Typeface typeface;
    /**
     * Raw listFiles result, kept only to build imagePaths. It is null when the folder can't be
     * listed.
     */
    private File[] files;

    /**
     * position indexes imagePaths. The adapter is built from that same array, so a tile position
     * maps straight to a path.
     */
    private void showItemOptions(final int position) {
        // Options dialog with no title bar and a transparent window background, so only the custom
        // layout's own views are drawn.
        final Dialog dialog = new Dialog(SavedGalleryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog);
        final ImageView preview = dialog.findViewById(R.id.imageView1);
        final String path = imagePaths[position];
        // Full-size decode done up front. Only the plain wallpaper action uses it; the preview and
        // the live wallpaper path load through Glide instead.
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePaths[position]);
        dialog.show();
        // The preview is requested at 500x500 and skips Glide's memory cache, though it may still
        // be served from the disk cache.
        Glide.with(SavedGalleryActivity.this).load(path).override(500, 500)
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .into(preview);
        LinearLayout set = dialog.findViewById(R.id.set_wallpaper);
        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Two-way choice: the positive button sets a static wallpaper from the decoded
                // bitmap, and the negative button starts the live wallpaper flow.
                AlertDialog.Builder builder = new AlertDialog.Builder(SavedGalleryActivity.this, R.style.Dialog_Theme);

                builder.setTitle("Set");

                builder.setMessage(Html.fromHtml("<font color='#000000'>How Would you like to set?</font>")).setPositiveButton("Set as Wallpaper",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alert, int whichButton) {
                                alert.dismiss();
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(SavedGalleryActivity.this);
                                try {
                                    // setBitmap throws IOException when the wallpaper can't be
                                    // written. That case shows the error toast instead of the
                                    // success message.
                                    wallpaperManager.setBitmap(bitmap);
                                    Toast.makeText(SavedGalleryActivity.this, "Set as Wallpaper Successfully", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Set as Live Wallpaper",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface alert, int whichButton) {
                                        alert.dismiss();
                                        // Not cancelable, so the user waits until Glide delivers
                                        // the bitmap or fails.
                                        final ProgressDialog waitDialog = new ProgressDialog(SavedGalleryActivity.this,
                                                R.style.MyTheme1);
                                        waitDialog.setMessage("Please Wait..");
                                        waitDialog.setCancelable(false);
                                        waitDialog.show();

                                        // Loads the image again as a Bitmap. Each callback below
                                        // dismisses the wait dialog, so it closes on both success
                                        // and failure.
                                        Glide.with(SavedGalleryActivity.this)
                                                .load(path)
                                                .asBitmap()
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                                        waitDialog.dismiss();

                                                        try {
                                                            // The bitmap is stored in the shared static field
                                                            // before the intent is sent.
                                                            AppState.mainBitmap=resource;

                                                            // Opens the system live wallpaper preview, preset to
                                                            // this app's MyWallpaperService component. If no
                                                            // activity handles the intent, startActivity throws
                                                            // and the catch shows the error toast.
                                                            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                                                    new ComponentName(SavedGalleryActivity.this, MyWallpaperService.class));
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                                                        }

                                                    }

                                                    @Override
                                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                        waitDialog.dismiss();
                                                        Toast.makeText(getApplicationContext(), "Something Went Wrong. Please Try Again Later.", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                });
                final AlertDialog alertDialog = builder.create();

                // Sizes the dialog window to its content rather than to the theme's default width.
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Button colours are set on show because getButton returns null until the dialog
                // has been shown.
                alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));//set your color here
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));//set your color here


                    }
                });
                alertDialog.show();

                // Looked up after show(), since the message view only exists once the dialog's
                // content has been built.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                textView.setTypeface(typeface);


            }
        });
        // Shares the original file, not the scaled preview. The authority string must match a
        // FileProvider declared for this package.
        LinearLayout share = dialog.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The file goes through the app's FileProvider, with read permission granted.
                // fromHtml turns the br tag into a line break before the store link.
                Uri imageUri = FileProvider.getUriForFile(SavedGalleryActivity.this, getPackageName() + ".provider", new File(path));
                String message = String.valueOf(Html.fromHtml("Made with this app : <br>https://play.google.com/store/apps/details?id=" + getPackageName()));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);

            }
        });
        LinearLayout delete = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // setCancelable(false) blocks back and outside touches, so the user must pick OK
                // or CANCEL.
                AlertDialog.Builder builder = new AlertDialog.Builder(SavedGalleryActivity.this, R.style.Dialog_Theme);
                builder.setTitle("Delete");
                builder.setMessage(Html.fromHtml("<font color='#000000'>Would you like to delete?</font>")).setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Here dialog is the confirmation's own parameter, which
                                        // shadows the options dialog, so only the confirmation
                                        // closes.
                                        dialog.dismiss();
                                        new File(imagePaths[position]).delete();
                                        // The adapter's array still holds the deleted path, so
                                        // this refresh alone would redraw the same tiles. The
                                        // restart below is what drops the tile.
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                        recyclerView.setAdapter(recyclerView.getAdapter());

                                        // Restart the activity so the list is rebuilt from disk
                                        Intent intent = getIntent();
                                        finish();
                                        // Reusing getIntent() relaunches the screen with the same
                                        // intent it was started with.
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#000000"));//set your color here
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));//set your color here
                    }
                });
                alertDialog.show();

                TextView textView = alertDialog.findViewById(android.R.id.message);
                textView.setTypeface(typeface);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savedtattoos);
        // The ad view is made visible only in onAdLoaded, so a failed load leaves it as the layout
        // sets it. The other callbacks do nothing.
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Shows the toolbar's up arrow, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        textView.setText("My Works");
        // Read from the app's assets. createFromAsset throws if the asset can't be found, which
        // ends onCreate before the grid is set up.
        typeface= Typeface.createFromAsset(getAssets(), "font (28).ttf");
        textView.setTypeface(typeface);
        emptyView = findViewById(R.id.nodtaa);
        recyclerView = findViewById(R.id.saved_ll);
        recyclerView.setHasFixedSize(true);
        // Two columns, filled row by row. For example, five images give three rows, with one tile
        // in the last row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Folder named after the app_name string, directly under the external storage root. mkdir
        // creates only this last level.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        boolean folderExists = true;
        if (!root.exists()) {
            folderExists = root.mkdir();
        }
        // If the folder can't be created, neither the grid's nor the empty message's visibility is
        // changed from the layout's state.
        if (folderExists) {
            // listFiles returns every entry, not only images, in no guaranteed order. It returns
            // null if the path can't be listed as a directory.
            files = root.listFiles();

            // When files is null, files.length throws and the empty catch leaves imagePaths null.
            // The next block then shows the empty view.
            try {
                imagePaths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    imagePaths[i]= files[i].getAbsolutePath();
                }

            } catch (Exception e) {

            }
            try {
                // With imagePaths null this line throws, so an unlistable folder reaches the catch
                // and gets the same empty view as a folder with zero entries.
                if (imagePaths.length > 0) {
                    adapter = new GalleryAdapter(SavedGalleryActivity.this,
                            recyclerView, imagePaths);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the activity's path array. It keeps the RecyclerView so that a click on a view
     * can be turned back into a position.
     */
    private class GalleryAdapter extends
            RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder> {

        private String[] paths;
        private Context context;
        private RecyclerView recyclerView;

        /**
         * Stores the array reference itself, so the adapter and the activity share one array.
         */
        public GalleryAdapter(Context context, RecyclerView recyclerView,
                              String[] paths) {
            this.context = context;
            this.recyclerView = recyclerView;
            this.paths = paths;
        }

        @Override
        public GalleryAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GalleryAdapter.ThumbnailHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return this.paths.length;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * One click listener per inflated view. The position is read at click time because a
         * recycled view may by then show a different item.
         */
        public GalleryAdapter.ThumbnailHolder createItemHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(this.context).inflate(R.layout.list_item_style, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = recyclerView.getChildAdapterPosition(v);
                    showItemOptions(itemPosition);
                }
            });
            return new ThumbnailHolder(v);
        }

        public void bindItem(GalleryAdapter.ThumbnailHolder holder,
                             final int position) {
            final String path = this.paths[position];
            // Loads the full file into the tile at the view's size, with DiskCacheStrategy.ALL
            // caching both the source and the resized result on disk.
            Glide.with(this.context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        }

        /**
         * Keeps the looked-up ImageView so that binding does not search the view tree each time.
         */
        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ThumbnailHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.style);
            }
        }
    }
}
