package com.valretec.adan.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A route read from a directions response: its distance and duration as the service words them
 * (for example "1.2 km" and "5 mins") and the points of its line, from start to end.
 */
public class RouteMap {
    private final String distance;
    private final String duration;
    private final ArrayList<LatLng> direction;

    public RouteMap(String distance, String duration, ArrayList<LatLng> direction) {
        this.distance = distance;
        this.duration = duration;
        this.direction = direction;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public ArrayList<LatLng> getDirection() {
        return direction;
    }
}
