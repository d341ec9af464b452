// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps can't run
// here). Google Maps is a renderer and is not rebuilt: see GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory.
 */
public class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
