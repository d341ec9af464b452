// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (play-services-maps can't run
// here). Google Maps is a renderer and is not rebuilt: this is only the position value.
package com.google.android.gms.maps.model;

/**
 * A position in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
