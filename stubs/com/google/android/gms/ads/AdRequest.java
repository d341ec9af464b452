// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: the request a banner
// AdView loads. It carries nothing, since no request leaves the device.
package com.google.android.gms.ads;

public class AdRequest {

    // The error code the ad network gives when it has no ad to serve.
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
