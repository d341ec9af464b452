package com.valretec.adan.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valretec.adan.R;

/**
 * Fills a screen's ad container with a banner or a native ad. The ad's view is added only once the
 * ad has loaded, so when the network has no ad to give the container stays empty.
 */
public class AdsHelper {

    private Context mContext;

    public AdsHelper(Context context) {
        mContext = context;
    }

    /**
     * Requests an AdMob banner for unitId and puts it into container when it loads. With show false
     * nothing is requested.
     */
    public void showBannerAds(final RelativeLayout container, boolean show, String unitId) {
        if (!show) {
            return;
        }
        final AdView adView = new AdView(mContext);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.removeAllViews();
                container.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Debug.e("AdsHelper", "banner not loaded : " + errorCode);
            }
        });
        adView.loadAd(new AdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build());
    }

    /**
     * Requests a Facebook native ad and puts its rendered view into container when it loads.
     */
    public void showNativeFacebookAds(final RelativeLayout container) {
        final NativeAd nativeAd = new NativeAd(mContext, mContext.getString(R.string.facebook_native_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Debug.e("AdsHelper", "native ad not loaded");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.removeAllViews();
                container.addView(NativeAdView.render(mContext, nativeAd));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
