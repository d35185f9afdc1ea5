/*
 * One-method callback: implementers get the Filter object of the tapped thumbnail and decide how
 * to apply it.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Told which filter a thumbnail stands for when it is tapped.
 */
public interface FilterCallback {

    void onFilterSelected(Filter filter);
}
