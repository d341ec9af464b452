// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (play-services-maps can't run
// here). Google Maps is a renderer and is not rebuilt: these settings only change the real map's
// controls and gestures, so they do nothing here.
package com.google.android.gms.maps;

/**
 * The map's controls and gestures.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
