/*
 * Plain holder of four strings, catimage, name, tattooimage and tattos, each with a getter and a
 * setter that store and return the value unchanged. A field that is never set reads as null.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

public class Cat {
    private String catimage;

    private String name;

    private String tattooimage;

    private String tattos;

    public String getCatimage() {
        return this.catimage;
    }
    public String getName(){
        return this.name;
    }

    public String getTattooimage() {
        return this.tattooimage;
    }

    public String getTattos() {
        return this.tattos;
    }

    public void setCatimage(String catimage) {
        this.catimage = catimage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTattooimage(String tattooimage) {
        this.tattooimage = tattooimage;
    }

    public void setTattos(String tattos) {
        this.tattos = tattos;
    }
}
