// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: an empty
// native express ad view that layouts can hold; like the AdView stand-in, it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The real class extends BaseAdView, not AdView.
 */
public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
