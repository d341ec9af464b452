// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (play-services-maps
// can't run here). Google Maps is a renderer and is not rebuilt: see GoogleMap.
package com.google.android.gms.maps;

/**
 * Receives the map once SupportMapFragment has it.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
