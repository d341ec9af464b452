package com.valretec.adan.utils;

import com.google.android.gms.maps.model.LatLng;
import com.valretec.adan.models.RouteMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a directions response into a RouteMap: the first route's first leg gives the distance and
 * duration texts, and the route's overview polyline gives the points of the line.
 */
public class RouteDirection {

    /**
     * Throws JSONException when the response has no route, leg, distance, duration or polyline.
     */
    public RouteMap getRouteMap(JSONObject response) throws JSONException {
        JSONObject route = response.getJSONArray("routes").getJSONObject(0);
        JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
        String distance = leg.getJSONObject("distance").getString("text");
        String duration = leg.getJSONObject("duration").getString("text");
        String points = route.getJSONObject("overview_polyline").getString("points");
        return new RouteMap(distance, duration, decodePolyline(points));
    }

    /**
     * Decodes Google's encoded polyline format. Each point is two numbers, latitude then
     * longitude, in units of 1e-5 degree, each the difference from the previous point's value.
     * A number is written as a zig-zag value (shifted left one bit, all bits inverted when
     * negative) cut into 5-bit chunks, lowest first; every chunk but the last has 0x20 added, and
     * each chunk is sent as the character of code chunk + 63.
     */
    private ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int n = 0; n < 2; n++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
