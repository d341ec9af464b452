// Stand-in for Facebook Audience Network's com.facebook.ads.Ad, the ad handed to the listeners.
package com.facebook.ads;

public interface Ad {
}
