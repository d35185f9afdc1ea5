/*
 * Read-only record of three strings. It has no setters or constructor arguments, so every getter
 * returns null until something outside the class writes its field.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

/**
 * One element of CategoryList. Three string fields with capitalised names, as in the server's XML;
 * each is null until the parser fills it.
 */
public class Categories {
    private String CategoryId;

    private String CategoryName;

    private String Image;

    public String getCategoryId() {
        return this.CategoryId;
    }

    public String getCategoryName() {
        return this.CategoryName;
    }

    public String getImage() {
        return this.Image;
    }
}
