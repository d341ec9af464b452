// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps can't run
// here). Google Maps is a renderer and is not rebuilt: this map draws nothing and only keeps the
// markers and lines added (until clear()), so tests can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers and lines currently on the map.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();

    /**
     * The map type only changes how the real map is drawn.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Camera moves only change what the real map shows.
     */
    public void animateCamera(CameraUpdate update) {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Removes every marker and line.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * For tests: the markers added since the last clear().
     */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /**
     * For tests: the lines added since the last clear().
     */
    public List<PolylineOptions> getPolylines() {
        return polylines;
    }
}
