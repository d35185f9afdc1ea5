/*
 * Wraps one list of Ads objects behind a getter and a setter. It stays null until set.
 */
package com.alnonix.nametattoo.artphotoeditor.Data;

import java.util.List;

public class Exit {
    public List<Ads> getAds() {
        return Ads;
    }

    private List<Ads> Ads;

    public void setAds(List<Ads> Ads) {
        this.Ads = Ads;
    }
}
