// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView, which draws a loaded
// native ad in the network's template.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    /**
     * The stand-in NativeAd never loads, so there is never an ad to draw.
     */
    public static View render(Context context, NativeAd nativeAd) {
        throw new IllegalStateException("No native ad was loaded");
    }
}
