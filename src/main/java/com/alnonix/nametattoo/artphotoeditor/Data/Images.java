/*
 * Plain holder of four string fields, CategoryId, ImageId, ImageName and Thumbnail, each with a
 * getter and a setter that store and return the value as given. Unset fields read as null.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

public class Images {
    private String CategoryId;

    private String ImageId;

    private String ImageName;

    private String Thumbnail;

    public String getCategoryId() {
        return this.CategoryId;
    }

    public String getImageId() {
        return this.ImageId;
    }

    public String getImageName() {
        return this.ImageName;
    }

    public String getThumbnail() {
        return this.Thumbnail;
    }

    public void setCategoryId(String CategoryId) {
        this.CategoryId = CategoryId;
    }

    public void setImageId(String ImageId) {
        this.ImageId = ImageId;
    }

    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    public void setThumbnail(String Thumbnail) {
        this.Thumbnail = Thumbnail;
    }
}
