/*
 * Stand-in for the photo filters library (com.zomato.photofilters), which no registry here
 * serves; written from its callers in GalleryActivity2.
 */
package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Five ready-made filters, each doing different pixel work.
 */
public final class SampleFilters {

    /** Brightness: lifts every channel. */
    public static Filter a() {
        return new Filter().addSubFilter(rgb -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] += 40;
            }
        });
    }

    /** Contrast: spreads the channels away from mid grey. */
    public static Filter b() {
        return new Filter().addSubFilter(rgb -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] = (rgb[c] - 128) * 3 / 2 + 128;
            }
        });
    }

    /** Saturation: pulls the colours most of the way toward their grey. */
    public static Filter c() {
        return new Filter().addSubFilter(rgb -> {
            int grey = (rgb[0] * 299 + rgb[1] * 587 + rgb[2] * 114) / 1000;
            for (int c = 0; c < 3; c++) {
                rgb[c] = grey + (rgb[c] - grey) * 3 / 10;
            }
        });
    }

    /** Colour overlay: blends a warm orange over the image at 35%. */
    public static Filter d() {
        final int[] overlay = {255, 150, 40};
        return new Filter().addSubFilter(rgb -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] = (rgb[c] * 65 + overlay[c] * 35) / 100;
            }
        });
    }

    /** Tone curve: a faded S-curve through fixed points, read from a table. */
    public static Filter e() {
        final int[] xs = {0, 64, 192, 255};
        final int[] ys = {30, 50, 215, 235};
        final int[] curve = new int[256];
        for (int v = 0, k = 0; v < 256; v++) {
            if (v > xs[k + 1]) {
                k++;
            }
            curve[v] = ys[k] + (ys[k + 1] - ys[k]) * (v - xs[k]) / (xs[k + 1] - xs[k]);
        }
        return new Filter().addSubFilter(rgb -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] = curve[rgb[c]];
            }
        });
    }
}
