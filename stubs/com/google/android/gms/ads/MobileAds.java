// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (play-services-ads is not
// served here and needs Google Play services). There is no ad network to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
