/*
 * Wrapper for one Cat list. It has no setter or constructor, so the list can only be set by a
 * write from outside the class.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

import java.util.List;

/**
 * Holds a list of Cat. The getter returns the stored list itself, or null if it was never set.
 */
public class MoreTattoos {
    public List<Cat> getCat() {
        return this.cat;
    }
    private List<Cat> cat;
}
