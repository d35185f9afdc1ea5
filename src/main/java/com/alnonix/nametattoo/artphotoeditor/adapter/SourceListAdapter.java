/*
 * Fills a list view with picture rows taken either from a list of path strings or from a list of
 * Files. Which list is used depends on the constructor and the useFiles flag. getCount and getView
 * test the same flag, so the row count and the item loaded at each position come from one list.
 * Each row keeps its children in a SourceViewHolder stored as the view tag. Glide loads the string
 * or file into the image while a rotating spinner takes its place, and either end of the load
 * swaps them back. Exceptions thrown while a load is starting are dropped.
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

import com.alnonix.nametattoo.artphotoeditor.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceListAdapter extends BaseAdapter {

    public static class SourceViewHolder {
        public TextView nameText;
        public ImageView image;
        public ImageView progress;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read only when useFiles is false. The string constructor replaces this empty list with the
     * caller's list.
     */
    private List<String> paths = new ArrayList();
    /**
     * Read only when useFiles is true, and set by the File constructor.
     */
    private List<File> fileList = new ArrayList();
    /**
     * This value is boxed and getCount unboxes it, so the File constructor must not receive null.
     */
    private Boolean useFiles = false;

    /**
     * Leaves useFiles false, so every row comes from paths.
     */
    public SourceListAdapter(Context context, List<String> sourcePaths) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        paths = sourcePaths;
    }

    /**
     * If useFiles is false, the rows come from paths, which stays empty here, so getCount returns
     * 0.
     */
    public SourceListAdapter(Context context, List<File> sourcePaths, Boolean useFiles) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        fileList = sourcePaths;
        this.useFiles = useFiles;
    }

    @Override
    public int getCount() {
        // Example: the File constructor with 4 files and useFiles true gives 4 rows. With useFiles
        // false it gives 0.
        if (this.useFiles.booleanValue()) {
            return fileList.size();
        }
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the path or file at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SourceViewHolder holder;
        // A null view means there is nothing to recycle, so the layout is inflated and its
        // children looked up once. A reused row gives back its holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_list_item, null);

            holder = new SourceViewHolder();

            holder.nameText = (TextView) view.findViewById(R.id.name_cat);

            holder.image = (ImageView) view.findViewById(R.id.img_cat);
            holder.progress = (ImageView) view.findViewById(R.id.img_progress);
            view.setTag(holder);

        } else {

            holder = (SourceViewHolder) view.getTag();
        }

        // Any exception here is caught and ignored, leaving the row's image as it was. One example
        // is an index past the end of the list. On a recycled row, that means the picture from an
        // earlier position may still show.
        try {

            // This is the same flag getCount tests, so position i falls within the list that set
            // the count.
            if (this.useFiles) {
                // holder is assigned in two branches and cannot be captured by the anonymous
                // target, but this final copy can. Glide keeps its request on holder.image, so a
                // new load on a reused row clears the earlier one.
                final SourceViewHolder imgHolder = holder;

                Glide.with(context).load(fileList.get(i))
                        .into(
                                new GlideDrawableImageViewTarget(holder.image) {

                                    // Shows the spinner and hides the image. Both overrides below
                                    // undo this when the load ends.
                                    @Override
                                    public void onLoadStarted(Drawable drawable) {
                                        super.onLoadStarted(drawable);
                                        imgHolder.progress.setVisibility(View.VISIBLE);
                                        imgHolder.image.setVisibility(View.GONE);
                                        imgHolder.progress.setImageResource(R.drawable.loadiing);
                                        imgHolder.progress.startAnimation(
                                                AnimationUtils.loadAnimation(context, R.anim.rotate_me));
                                    }

                                    // Runs after super has set the decoded picture, stopping the
                                    // spinner and showing the image.
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        super.onResourceReady(resource, glideAnimation);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }

                                    // Makes the same swap on failure, so a missing file does not
                                    // leave the spinner turning.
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
                // Glide is given the string unchanged, so it can be a file path or a URL.
                final SourceViewHolder imgHolder = holder;
                Glide.with(context).load(paths.get(i))
                        .into(
                                new GlideDrawableImageViewTarget(holder.image) {

                                    // Uses the same spinner handling as the file branch, and the
                                    // overrides below reverse it.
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
        }
        return view;
    }
}
