/*
 * Prepares the phone for the app: ready points the app at one shared stub server, gives each test
 * fresh library singletons, grants every permission the manifest requests, switches Bluetooth on
 * and sets a GPS position. moveTo feeds later positions, and waitFor drives the main looper while
 * background work finishes.
 */
package de.sollelia.littlesister;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import com.karumi.dexter.Dexter;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What a user does to the phone before and while the app runs, for the tests and the app's start.
 */
class Phone {
    private static StubServer server;

    /** The stub server, started once, with the app pointed at it. */
    static StubServer server() throws Exception {
        // Held in a static field, so the first call starts the server and later calls reuse it;
        // the property is set every time because tests may point it elsewhere.
        if (server == null) {
            server = new StubServer(0, StubServer.DATA);
        }
        System.setProperty("littlesister.server", server.getUrl());
        return server;
    }

    /** Grants every permission the manifest asks for, Bluetooth on, and a position to be had. */
    static Application ready(double latitude, double longitude) throws Exception {
        server();
        // one LocalBroadcastManager, WorkManager and Dexter a process: each test's app, a process of its own, gets new ones
        forget(LocalBroadcastManager.class, "mInstance");
        forget(Dexter.class, "instance");
        forget(WorkManagerImpl.class, "sDelegatedInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        Application app = RuntimeEnvironment.getApplication();
        // Tests that need a permission missing deny it after this call.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        moveTo(latitude, longitude);
        return app;
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        // The fields are cleared by reflection, so a library whose field has another name makes
        // this throw NoSuchFieldException.
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The phone's GPS reports this position. */
    static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time; a new Location's time is otherwise 0.
        location.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of idling plus a 50 ms sleep give the ten seconds; the sleep lets other
        // threads, such as download tasks, progress between idles, and the last check reports a
        // condition met in the final round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
