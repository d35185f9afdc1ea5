/*
 * Fills a list view with one row per Cat. Each row shows the cat's name and a picture that Glide
 * loads from getCatimage(). getView inflates frag_list_item only when it has no row view to reuse.
 * It keeps the row's three child views in a CatViewHolder stored as the view tag, so a recycled
 * row skips the lookups. While a picture loads, a rotating spinner takes the image's place, and
 * the load's target swaps them back when the load succeeds or fails.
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

import com.alnonix.nametattoo.artphotoeditor.Data.Cat;
import com.alnonix.nametattoo.artphotoeditor.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;

import java.util.List;

public class CatListAdapter extends BaseAdapter {

    /**
     * Used both to start each Glide load and to load the spinner animation inside the targets.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<Cat> cats;

    public static class CatViewHolder {
        public TextView nameText;
        public ImageView image;
        public ImageView progress;
    }

    public CatListAdapter(Context context, List<Cat> cats) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.cats = cats;
    }

    @Override
    public int getCount() {
        // Read on every call, so the list given to the constructor decides the rows.
        return cats.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Cat at that position, so a caller that needs the
        // cat must index the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CatViewHolder holder;

        // A null view means the list has no row to reuse, so one is inflated and its children
        // looked up once. Otherwise the holder saved as the tag already points at them.
        if (view == null) {
            holder = new CatViewHolder();
            view = inflater.inflate(R.layout.frag_list_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.name_cat);

            holder.image = (ImageView) view.findViewById(R.id.img_cat);
            holder.progress = (ImageView) view.findViewById(R.id.img_progress);

            view.setTag(holder);
        } else {
            holder = (CatViewHolder) view.getTag();
        }

        // holder is assigned in two branches, so the anonymous target cannot capture it, but it
        // can capture this final copy. Glide keeps its request on holder.image, so a load started
        // on a reused row clears the one still running for that row's earlier position.
        final CatViewHolder imgHolder = holder;
        Glide.with(context).load(this.cats.get(i).getCatimage())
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

                            // Called after super has set the loaded picture, and reverses what
                            // onLoadStarted did.
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                imgHolder.progress.clearAnimation();
                                imgHolder.progress.setVisibility(View.GONE);
                                imgHolder.image.setVisibility(View.VISIBLE);
                            }

                            // Makes the same reversal on failure, so a failed load does not leave
                            // the spinner turning over a hidden image.
                            @Override
                            public void onLoadFailed(Exception e, Drawable drawable) {
                                super.onLoadFailed(e, drawable);
                                imgHolder.progress.clearAnimation();
                                imgHolder.progress.setVisibility(View.GONE);
                                imgHolder.image.setVisibility(View.VISIBLE);
                            }
                        });

        // Runs after the load has started, so the name shows at once while the picture may still
        // be loading.
        holder.nameText.setText(this.cats.get(i).getName());

        return view;
    }
}
