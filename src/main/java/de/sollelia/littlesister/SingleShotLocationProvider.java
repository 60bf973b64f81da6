/*
 * Requests one location fix from the first enabled provider and passes it to a callback as plain
 * latitude and longitude.
 */
package de.sollelia.littlesister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;

/**
 * Asks the phone for one location fix from the first enabled provider, GPS before network.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(Context context, LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The order matters: GPS wins whenever both providers are enabled.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The null looper delivers the update on the calling thread's looper, so the
                // caller must have one, such as the main thread.
                locationManager.requestSingleUpdate(provider, location -> callback.onNewLocationAvailable(
                        new GPSCoordinates(location.getLatitude(), location.getLongitude())), null);
                // Only one provider is asked; if neither is enabled the loop ends and the callback
                // is never called.
                return;
            }
        }
    }

    /**
     * Keeps only latitude and longitude of the Location.
     */
    public static class GPSCoordinates {
        public double latitude;
        public double longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
