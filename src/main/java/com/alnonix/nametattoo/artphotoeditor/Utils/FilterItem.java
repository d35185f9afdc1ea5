/*
 * Mutable pair that FilterManager reads and rewrites, replacing image with the filtered thumbnail
 * when it renders.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One filter thumbnail: the image it shows and the filter it applies. An item whose filter is
 * not set keeps an empty filter, which leaves the image as it is.
 */
public class FilterItem {

    public Bitmap image;
    public Filter filter = new Filter();
}
