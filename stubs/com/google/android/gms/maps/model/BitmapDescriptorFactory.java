// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (play-services-maps can't run here). Google Maps is a renderer and is not rebuilt: the image is
// only named, never loaded.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
