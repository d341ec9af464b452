// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherInterstitialAd.
// It answers like a network with no ad to give: isLoaded() stays false and every load reports
// ERROR_CODE_NO_FILL to the listener set at that time, posted on the main thread as the real SDK
// does (the app sets its listener right after calling loadAd).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PublisherInterstitialAd {

    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Never reached while isLoaded() is false; there is no ad to show.
     */
    public void show() {
    }
}
