/*
 * Holds three values, catname, downloadpos and done, each with a plain getter and setter. done is
 * a boxed Boolean, so it reads as null, not false, until set; downloadpos starts at 0 and catname
 * at null.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

public class Download {
    private Boolean done;
    private int downloadpos;
    private String catname;

    public String getCatname() {
        return catname;
    }

    public Boolean getDone() {
        return done;
    }

    public int getDownloadpos() {
        return downloadpos;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }

    public void setDownloadpos(int downloadpos) {
        this.downloadpos = downloadpos;
    }

}
