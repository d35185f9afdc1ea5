/*
 * Fills a list view with picture rows taken from one of three sources, chosen by flags the two
 * constructors set. In image mode the rows come from the images list. In file mode they come from
 * the files list. Otherwise they come from shownImages. getCount and getView test the flags in the
 * same order, imageMode before fileMode, so the count and the list read for each row come from the
 * same source. For Images, Glide loads the string from getImageName(); for Files, it loads the
 * file. Each row keeps its children in an ImageViewHolder on the view tag and shows a rotating
 * spinner until its load ends.
 */
package com.alnonix.nametattoo.artphotoeditor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonix.nametattoo.artphotoeditor.Data.Images;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The Images constructor sets both this field and shownImages to the same list object.
     */
    private List<Images> images = new ArrayList();
    private List<Images> shownImages = new ArrayList();

    private boolean imageMode = false;
    /**
     * Written and returned only by getCount.
     */
    private int count;
    private List<File> files = new ArrayList();
    /**
     * This value is boxed. getCount and getView unbox it whenever imageMode is false, so the file
     * constructor must not receive null.
     */
    private Boolean fileMode = false;

    public static class ImageViewHolder {
        public TextView nameText;
        public ImageView image;
        public ImageView progress;
    }

    /**
     * Sets file mode from useFiles and leaves imageMode false. With useFiles false, no branch
     * reads files, and shownImages is still the empty list it starts as, so getCount returns 0.
     */
    public ImageListAdapter(Context context, List<File> fileList, Boolean useFiles) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        files = fileList;
        fileMode = useFiles;
    }

    /**
     * fileMode stays false here. With imageMode set, rows come from images; otherwise they come
     * from shownImages.
     */
    public ImageListAdapter(Context context, List<Images> imageList, boolean imageMode) {
        this.context = context;
        this.imageMode = imageMode;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        images = imageList;
        this.shownImages = imageList;
    }

    @Override
    public int getCount() {
        // Checks imageMode first, then fileMode, the same order getView uses. Example: the file
        // constructor with three files and useFiles true gives a count of 3.
        if (imageMode) {
            count = images.size();
        } else if (fileMode) {
            count = files.size();
        } else {
            count = shownImages.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the item at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageViewHolder holder;
        // A null view means no row can be reused, so one is inflated and its children are looked
        // up once. A reused row gives back its holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_list_item, null);
            holder = new ImageViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.name_cat);
            holder.image = (ImageView) view.findViewById(R.id.img_cat);
            holder.progress = (ImageView) view.findViewById(R.id.img_progress);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }

        // in file mode the image lists are empty, so no URL is read
        String subCatUrl = "";
        // This lookup runs outside the try below, so an index past the end of images or
        // shownImages is thrown from getView instead of being printed.
        if (this.imageMode) {
            subCatUrl = images.get(i).getImageName();
        } else if (!fileMode) {
            subCatUrl = shownImages.get(i).getImageName();
        }

        // An exception while starting either load is printed, and the row is returned as it
        // stands.
        try {
            if (fileMode) {
                // holder is assigned in two branches and cannot be captured by the anonymous
                // target, but this final copy can. Glide keeps its request on holder.image, so a
                // new load on a reused row clears that row's earlier one.
                final ImageViewHolder imgHolder = holder;

                Glide.with(context).load(files.get(i))
                        .into(
                                new GlideDrawableImageViewTarget(holder.image) {

                                    // Shows the rotating loadiing spinner and hides the image. Both
                                    // overrides below reverse this when the load ends.
                                    @Override
                                    public void onLoadStarted(Drawable drawable) {
                                        super.onLoadStarted(drawable);
                                        imgHolder.progress.setVisibility(View.VISIBLE);
                                        imgHolder.image.setVisibility(View.GONE);
                                        imgHolder.progress.setImageResource(R.drawable.loadiing);
                                        imgHolder.progress.startAnimation(
                                                AnimationUtils.loadAnimation(context, R.anim.rotate_me));
                                    }

                                    // Runs after super has set the picture, and swaps the spinner
                                    // back out for the image.
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        super.onResourceReady(resource, glideAnimation);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }

                                    // Does the same swap on failure, so the spinner stops even
                                    // when the file cannot be decoded.
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable drawable) {
                                        super.onLoadFailed(e, drawable);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }
                                }
                        );
            } else {
                // Both image modes end up here, loading the getImageName() string for this
                // position.
                final ImageViewHolder imgHolder = holder;
                Glide.with(context).load(subCatUrl)
                        .into(
                                new GlideDrawableImageViewTarget(holder.image) {

                                    // Uses the same spinner handling as the file branch. Both
                                    // overrides below reverse it when the load ends.
                                    @Override
                                    public void onLoadStarted(Drawable drawable) {
                                        super.onLoadStarted(drawable);
                                        imgHolder.progress.setVisibility(View.VISIBLE);
                                        imgHolder.image.setVisibility(View.GONE);
                                        imgHolder.progress.setImageResource(R.drawable.loadiing);
                                        imgHolder.progress.startAnimation(
                                                AnimationUtils.loadAnimation(context, R.anim.rotate_me));
                                    }

                                    // Stops the spinner and shows the image once super has set the
                                    // loaded picture.
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        super.onResourceReady(resource, glideAnimation);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }

                                    // Reverses the spinner on failure as well, so the row does not
                                    // stay in its loading state.
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable drawable) {
                                        super.onLoadFailed(e, drawable);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }
                                }
                        );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
