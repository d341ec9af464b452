// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. It answers like a
// network with no ad to give: isAdLoaded() stays false and every load reports AdError.NO_FILL to
// the listener's onError, posted on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Never reached while isAdLoaded() is false; there is no ad to show.
     */
    public boolean show() {
        return false;
    }
}
