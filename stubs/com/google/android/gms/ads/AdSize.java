// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: the size of a banner.
package com.google.android.gms.ads;

public class AdSize {

    // 320 x 50 dp in the real SDK.
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
