// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: a request
// that carries nothing, since the stand-in never loads an ad.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
