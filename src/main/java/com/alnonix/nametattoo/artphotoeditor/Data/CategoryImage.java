/*
 * Wraps one list of Images. The setter keeps the given list reference, the getter returns it, and
 * it is null until set.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

import java.util.List;

public class CategoryImage {
    public List<Images> getImage() {
        return this.Image;
    }
    private List<Images> Image;

    public void setImage(List<Images> Image) {
        this.Image = Image;
    }
}
