// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps
// can't run here). Google Maps is a renderer and is not rebuilt: this only names the image.
package com.google.android.gms.maps.model;

/**
 * A marker image, made by BitmapDescriptorFactory.
 */
public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
