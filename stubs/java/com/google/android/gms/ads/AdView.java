// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: an empty
// banner view that layouts can hold; it never loads an ad, so it keeps the visibility the layout gives it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Does nothing here; the real AdView loads a banner and reports to its listener.
     */
    public void loadAd(AdRequest request) {
    }
}
