/*
 * Fills a list view with one row per File, each showing a picture that Glide decodes from that
 * file. getView inflates frag_list_item only for a null view and otherwise takes the
 * FileViewHolder saved as the row's tag. It then starts the load inside a try that prints any
 * exception and still returns the row. While the load runs, a rotating spinner replaces the image,
 * and the target swaps them back on success or failure.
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

public class FileListAdapter extends BaseAdapter {

    public static class FileViewHolder {
        public TextView nameText;
        public ImageView image;
        public ImageView progress;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, which is stored as given.
     */
    private List<File> files = new ArrayList();

    public FileListAdapter(Context context, List<File> sourcePaths, Boolean useFiles) {

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        files = sourcePaths;
    }

    @Override
    public int getCount() {
        // The row count is the size of whatever list the constructor received.
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the File, so a caller must index the list itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FileViewHolder holder;
        // A null view means no row can be reused, so the layout is inflated and its three children
        // are found once. Later calls read them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_list_item, null);
            holder = new FileViewHolder();

            holder.nameText = (TextView) view.findViewById(R.id.name_cat);

            holder.image = (ImageView) view.findViewById(R.id.img_cat);
            holder.progress = (ImageView) view.findViewById(R.id.img_progress);

            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }
        // An exception while starting the load is printed, and the row is returned without a new
        // picture. One example is a position past the end of the list.
        try {

            // holder is assigned in two branches and so cannot be captured by the anonymous
            // target, but this final copy can.
            final FileViewHolder imgHolder = holder;
            Glide.with(context).load(files.get(i)).into(
                    new GlideDrawableImageViewTarget(holder.image) {

                        // Shows the spinner and hides the image until the load ends, in either
                        // override below.
                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            super.onLoadStarted(drawable);
                            imgHolder.progress.setVisibility(View.VISIBLE);
                            imgHolder.image.setVisibility(View.GONE);
                            imgHolder.progress.setImageResource(R.drawable.loadiing);
                            imgHolder.progress.startAnimation(
                                    AnimationUtils.loadAnimation(context, R.anim.rotate_me));
                        }

                        // Called once super has set the decoded picture. It stops the spinner and
                        // shows the image again.
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            imgHolder.progress.clearAnimation();
                            imgHolder.progress.setVisibility(View.GONE);
                            imgHolder.image.setVisibility(View.VISIBLE);
                        }

                        // Does the same on failure, so an unreadable file does not leave the
                        // spinner running.
                        @Override
                        public void onLoadFailed(Exception e, Drawable drawable) {
                            super.onLoadFailed(e, drawable);
                            imgHolder.progress.clearAnimation();
                            imgHolder.progress.setVisibility(View.GONE);
                            imgHolder.image.setVisibility(View.VISIBLE);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
