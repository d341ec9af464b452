// Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (play-services-maps
// can't run here). Google Maps is a renderer and is not rebuilt: this only keeps the options set.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line to add to the map, through its points in order.
 */
public class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width;
    private int color;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
