// Stand-in for the Google Maps client: the served one never becomes ready without the Google Play
// services app. No tiles and no drawing: the map only keeps the markers and camera it is given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Needs no Maps initialization here, unlike the real factory.
        return new BitmapDescriptor(image);
    }
}
