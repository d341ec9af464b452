/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.valretec.adan;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.valretec.adan.permission.MAPS_RECEIVE";
    }
}
