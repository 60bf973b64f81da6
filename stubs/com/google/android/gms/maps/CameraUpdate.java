// Stand-in for the Google Maps client: the served one never becomes ready without the Google Play
// services app. No tiles and no drawing: the map only keeps the markers and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    /**
     * The Maps client's own CameraUpdate exposes neither field.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
