/*
 * Wraps one list of Categories. The list passed to the setter is kept as is and returned by the
 * getter, and it is null until set.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

import java.util.List;

public class CategoryList {
    public List<Categories> getCategory() {
        return this.Category;
    }
    private List<Categories> Category;

    public void setCategory(List<Categories> Category) {
        this.Category = Category;
    }
}
