/*
 * Keeps one static list shared by every caller. Callers clear it, add items, then call
 * processThumbs, which rewrites each item's image in place and returns a copy of the list.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the filter thumbnails and renders them: each item gets a thumbnail-sized copy of its
 * image run through its own filter, so items may share one source bitmap.
 */
public class FilterManager {

    private static final int THUMB_SIZE_DP = 64;
    private static final List<FilterItem> thumbs = new ArrayList<>();

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(FilterItem item) {
        thumbs.add(item);
    }

    public static List<FilterItem> processThumbs(Context context) {
        // 64 dp in pixels, truncated: density 2.0 gives 128 by 128, and density 1.5 gives 96 by
        // 96.
        int size = (int) (THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
        for (FilterItem item : thumbs) {
            Bitmap scaled = Bitmap.createScaledBitmap(item.image, size, size, false);
            // The result replaces the item's image, so a second call without clearThumbs scales
            // and filters the already filtered thumbnails again.
            item.image = item.filter.processFilter(scaled.copy(Bitmap.Config.ARGB_8888, true));
        }
        // A copy, so a later clearThumbs does not empty the list the caller holds.
        return new ArrayList<>(thumbs);
    }
}
