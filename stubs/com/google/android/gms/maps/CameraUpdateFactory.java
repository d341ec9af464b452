// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (play-services-maps
// can't run here). Google Maps is a renderer and is not rebuilt: see GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
