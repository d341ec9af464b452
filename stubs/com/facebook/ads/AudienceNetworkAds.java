// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds (the SDK can't run
// under Robolectric). There is no ad network to start.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
