// Stand-in for Facebook Audience Network's com.facebook.ads.AdError, the reason a load failed.
package com.facebook.ads;

public class AdError {

    // What the network answers when it has no ad to give.
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public AdError(int errorCode, String errorMessage) {
    }
}
