// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (play-services-maps
// can't run here). Google Maps is a renderer and is not rebuilt: this only keeps the options set.
package com.google.android.gms.maps.model;

/**
 * A marker to add to the map.
 */
public class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
