// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdRequest: the
// request an interstitial loads. It carries nothing, since no request leaves the device.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
