/*
 * Stand-in for the photo filters library (com.zomato.photofilters), which no registry here
 * serves; written from its callers in GalleryActivity2 and FilterManager.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter is a list of pixel steps run in order over every pixel. An empty filter leaves the
 * bitmap as it is.
 */
public class Filter {

    /**
     * One step: changes a pixel's red, green and blue values (0..255) in place.
     */
    public interface SubFilter {
        void apply(int[] rgb);
    }

    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
        return this;
    }

    /**
     * Filters the given mutable bitmap in place and returns it.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        if (subFilters.isEmpty()) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgb[0] = (pixel >> 16) & 0xff;
            rgb[1] = (pixel >> 8) & 0xff;
            rgb[2] = pixel & 0xff;
            for (SubFilter subFilter : subFilters) {
                subFilter.apply(rgb);
                for (int c = 0; c < 3; c++) {
                    rgb[c] = Math.max(0, Math.min(255, rgb[c]));
                }
            }
            pixels[i] = (pixel & 0xff000000) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
