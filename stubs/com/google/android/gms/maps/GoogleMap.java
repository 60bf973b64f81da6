// Stand-in for the Google Maps client: the served one never becomes ready without the Google Play
// services app. No tiles and no drawing: the map only keeps the markers and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    /** Nothing to draw: this map has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        // Only records the update; the real map moves its camera.
        camera = update;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Not in the real client: what the map holds, for whoever looks at the stand-in. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Not in the real client: the last camera move, or null. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
