/*
 * Fills a list view with titled picture rows, pairing each title with the URL at the same index in
 * the chosen set. getCount stores the chosen title array's length in count. getView fills a row
 * only when its position is below that stored value, so it relies on getCount having run first.
 * Each row keeps its children in a StringViewHolder on the view tag. Glide loads the row's URL
 * while a rotating spinner takes the image's place, and the title is set once the load has
 * started.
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

/**
 * Rows come from parallel title and URL arrays in two sets, colour and black, picked by
 * useColorSet.
 */
public class StringArrayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Each adapter keeps the arrays it was built with.
     */
    private String[] colorUrls;
    private String[] blackUrls;
    private String[] colorTitles;
    private String[] blackTitles;
    /**
     * Written by getCount and read by getView. It is 0 until getCount first runs, and while it is
     * 0, getView fills no row.
     */
    private int count;
    /**
     * Set once by the constructor. Both getCount and getView branch on it, so they always read the
     * same set.
     */
    private boolean useColorSet = false;

    public static class StringViewHolder {
        public TextView nameText;
        public ImageView image;
        public ImageView progress;
    }

    /**
     * Stores the four arrays as given. Within each set, a title and its URL are matched by index.
     */
    public StringArrayAdapter(Context context, boolean useColorSet, String[] blackTitles, String[] colorTitles, String[] blackUrls, String[] colorUrls) {
        this.context = context;
        this.useColorSet = useColorSet;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.colorUrls = colorUrls;
        this.blackUrls = blackUrls;
        this.colorTitles = colorTitles;
        this.blackTitles = blackTitles;
    }

    @Override
    public int getCount() {
        if (this.useColorSet) {
            // For example, 12 colour titles give 12 rows even if colorUrls holds only 10, and
            // positions 10 and 11 then throw.
            this.count = colorTitles.length;
        } else {
            // For the black set, the row count is blackTitles.length.
            this.count = blackTitles.length;
        }
        return this.count;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        StringViewHolder holder;

        // A null view means no row can be reused, so one is inflated and its children are found
        // once. Later calls read them back from the tag.
        if (view == null) {
            holder = new StringViewHolder();
            view = inflater.inflate(R.layout.frag_list_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.name_cat);

            holder.image = (ImageView) view.findViewById(R.id.img_cat);
            holder.progress = (ImageView) view.findViewById(R.id.img_progress);

            view.setTag(holder);
        } else {
            holder = (StringViewHolder) view.getTag();
        }

        // Tests the same flag as getCount, so count here is the length of the title array read
        // below.
        if (this.useColorSet) {
            // A position at or past count is skipped, and the row is returned with whatever its
            // recycled views already held.
            if (i < this.count) {
                // holder is assigned in two branches and cannot be captured by the anonymous
                // target, but this final copy can. Glide keeps its request on holder.image, so a
                // load on a reused row clears the earlier one.
                final StringViewHolder imgHolder = holder;
                Glide.with(context).load(colorUrls[i])
                        .into(
                                new GlideDrawableImageViewTarget(holder.image) {

                                    // Shows the spinner and hides the image until the load ends, in
                                    // either override below.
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
                                    public void onResourceReady(GlideDrawable resource,
                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        super.onResourceReady(resource, glideAnimation);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }

                                    // Makes the same swap on failure, so an unreachable URL does
                                    // not leave the spinner running.
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable drawable) {
                                        super.onLoadFailed(e, drawable);
                                        imgHolder.progress.clearAnimation();
                                        imgHolder.progress.setVisibility(View.GONE);
                                        imgHolder.image.setVisibility(View.VISIBLE);
                                    }
                                });

                // Runs after the load has started, so the title appears before the picture does.
                holder.nameText.setText(colorTitles[i]);
            }

        } else {
            // Example: with 5 black titles, count is 5, so positions 0 to 4 load blackUrls[0]
            // through blackUrls[4].
            if (i < this.count) {
                final StringViewHolder imgHolder = holder;
                Glide.with(context).load(blackUrls[i])
                        .into(
                                new GlideDrawableImageViewTarget(holder.image) {

                                    // Uses the same spinner handling as the colour branch, and the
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
                                    public void onResourceReady(GlideDrawable resource,
                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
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
                                });

                // blackTitles[i] and blackUrls[i] describe the same row.
                holder.nameText.setText(blackTitles[i]);
            }
        }
        return view;
    }

}
