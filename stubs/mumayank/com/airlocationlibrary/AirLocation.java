// Stand-in for the AirLocation library (not served by any registry here): it hands the caller the
// phone's position from LocationManager, or says why it has none.
package mumayank.com.airlocationlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class AirLocation {

    public interface Callbacks {
        void onSuccess(Location location);

        void onFailed(LocationFailedEnum locationFailedEnum);
    }

    public enum LocationFailedEnum {
        PERMISSION_NOT_GRANTED,
        NO_LOCATION
    }

    /**
     * Answers at once. This stand-in asks for no permission and no settings change itself, so the
     * two flags are kept only for the caller's sake.
     */
    public AirLocation(Activity activity, boolean shouldWeRequestPermissions, boolean shouldWeRequestOptimization, Callbacks callbacks) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callbacks.onFailed(LocationFailedEnum.PERMISSION_NOT_GRANTED);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            callbacks.onSuccess(best);
        } else {
            callbacks.onFailed(LocationFailedEnum.NO_LOCATION);
        }
    }

    /** Nothing to do: this stand-in starts no activity for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing to do: this stand-in requests no permission. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
