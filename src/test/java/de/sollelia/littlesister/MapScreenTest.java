/*
 * Robolectric tests of the map screen, each starting from Phone.ready, which points the app at the
 * stub server, grants the manifest's permissions, switches Bluetooth on and puts the phone at
 * latitude 52.52. A test builds MapsActivity and fetches its GoogleMap through map. It fakes a
 * sighting with detect, which stores a pending tracking in the shared preferences, broadcasts its
 * address and then moves the phone. Results are read back from the markers, the latest dialog, the
 * started intents and savedTrackings. Work posted to the main looper runs only when a test idles
 * it, so each step that triggers callbacks is followed by an idle before anything is checked.
 */
package de.sollelia.littlesister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Meta;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.DatabaseManager;
import de.sollelia.littlesister.util.DevicesHelper;
import de.sollelia.littlesister.util.ProjectsHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.ready(52.52, 13.40);
    }

    /**
     * The map only arrives through getMapAsync's callback, which runs on the main looper; the
     * one-slot array lets the lambda hand it out, and without the idle this would return null.
     */
    private static GoogleMap map(MapsActivity activity) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Counts every document in the app's database by selecting only ids, so it equals the number
     * of saved trackings only while nothing else is stored there.
     */
    private static int savedTrackings() throws Exception {
        List<Result> rows = new ArrayList<>();
        QueryBuilder.select(SelectResult.expression(Meta.id)).from(DataSource.database(DatabaseManager.getDatabase()))
                .execute().forEach(rows::add);
        return rows.size();
    }

    /** BluetoothService's pending tracking for the address, created the given time ago, and its broadcast. */
    private void detect(String address, long ageMillis) {
        // RSSI -67 is what the toast dialog later shows as "-67  dBm"; the creation time lies
        // ageMillis in the past, and the tests use 10 s as fresh and 120 s as stale.
        Tracking tracking = new Tracking("imei", address, -67, "a@b.de", "me",
                Tracking.createdAtFormat().format(new Date(System.currentTimeMillis() - ageMillis)));
        app.getSharedPreferences("LittleSister", 0).edit().putString(address, new Gson().toJson(tracking)).apply();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bluetooth_device_detected").putExtra("device_id", address));
        shadowOf(Looper.getMainLooper()).idle();
        // The new GPS fix comes only after the broadcast was handled; the fresh-sighting test
        // expects the marker at its latitude 48.14, not at the starting 52.52.
        Phone.moveTo(48.14, 11.58);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map screen, counting the projects reloads that it starts. */
    public static class CountingMapsActivity extends MapsActivity {
        /**
         * Counts every call, also those after the activity is destroyed, so a test can compare the
         * count before and after time passes.
         */
        int reloads;

        @Override
        public void reloadProjects() {
            reloads++;
            super.reloadProjects();
        }
    }

    /** The user answers the permission request that the screen opened, granting all or none; what was asked. */
    private List<String> answer(Activity activity, boolean grant) {
        // Dexter asks through an activity of its own, so the intent the screen started is built
        // into a real DexterActivity to reach the request it made.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        shadowOf(dexter).getNextStartedActivity(); // the system's prompt
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting also in the shadow application makes later permission checks agree with the
        // answer; a denial leaves the permissions as they were.
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.asList(request.requestedPermissions);
    }

    @Test
    public void startStartsTheServiceAndTheWorkerAndMovesTheCamera() throws Exception {
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        GoogleMap map = map(activity);

        // getNextStartedService gives the first service started, so BluetoothService must be
        // started before any other.
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The worker must be enqueued as unique work under exactly this name; one entry that is
        // not finished means it is still enqueued or running.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("StartMyServiceViaWorker").get();
        assertEquals(1, work.size());
        assertFalse(work.get(0).getState().isFinished());
        assertEquals(52.52, map.getCamera().target.latitude, 1e-9);
        assertEquals(15, map.getCamera().zoom, 0);
    }

    @Test
    public void menuOpensClosesAndOpensEachScreen() {
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        activity.findViewById(R.id.floating_button_menu).performClick();
        // The projects button stands for all menu buttons: clickable while the menu is open, not
        // after a second click closes it.
        assertTrue(activity.findViewById(R.id.floating_button_projects).isClickable());
        activity.findViewById(R.id.floating_button_menu).performClick();
        assertFalse(activity.findViewById(R.id.floating_button_projects).isClickable());

        int[] buttons = {R.id.floating_button_trackings, R.id.floating_button_projects,
                R.id.floating_button_settings, R.id.floating_button_about_us};
        Class<?>[] screens = {TrackingsActivity.class, ProjectsActivity.class, SettingsActivity.class, WebViewActivity.class};
        Intent intent = null;
        // performClick calls a view's click listener whether or not it is clickable, so the loop
        // needs no reopening of the closed menu; each getNextStartedActivity takes the intent the
        // click just started.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The last intent, for the about screen, is started for real to check that it loads the
        // about_us_html string into its WebView.
        WebViewActivity about = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.about_us_html),
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void freshSightingIsSavedMarkedAndShownAndShowAllSwitchesMarkers() throws Exception {
        // One tracking for CC:00 exists before the screen opens; show all lists it later, and with
        // the new sighting it makes two saved documents.
        LocalDataTest.saved("CC:00", "me", "2024-05-01T10:00:00Z");
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        GoogleMap map = map(activity);
        // the screen downloads the stub server's projects and devices
        assertTrue(Phone.waitFor(() -> DevicesHelper.getDevices(app).size() == 3 && ProjectsHelper.getProjects(app).size() == 2));

        detect("C4:7C:8D:6A:12:02", 10_000);
        assertEquals(2, savedTrackings());
        // The last-sighting marker carries the title Urban Hedgehogs, while show all titles its
        // markers by address.
        assertEquals(List.of("Urban Hedgehogs"), titles(map));
        assertEquals(48.14, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ToastDialog);
        assertEquals("-67  dBm", ((TextView) dialog.findViewById(R.id.rssiTextView)).getText().toString());
        assertEquals("C4:7C:8D:6A:12:02", ((TextView) dialog.findViewById(R.id.deviceIdTextView)).getText().toString());
        // The label comes from the devices downloaded from the stub server, which is why the test
        // waits for them first.
        assertEquals("Hedgehog Fritz", ((TextView) dialog.findViewById(R.id.deviceNameTextView)).getText().toString());

        // show all: the trackings saved when the screen opened; again: the last one only
        activity.findViewById(R.id.floating_button_menu).performClick();
        activity.findViewById(R.id.floating_button_show_all_points).performClick();
        assertEquals(List.of("CC:00"), titles(map));
        activity.findViewById(R.id.floating_button_menu).performClick();
        activity.findViewById(R.id.floating_button_show_all_points).performClick();
        assertEquals(List.of("Urban Hedgehogs"), titles(map));
    }

    @Test
    public void staleSightingShowsNoLocationDialogAndSavesNothing() throws Exception {
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        map(activity);

        // Two minutes old: the test expects nothing saved and a NoLocationDialog instead of the
        // toast dialog.
        detect("AA:01", 120_000);
        assertEquals(0, savedTrackings());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoLocationDialog);
    }

    @Test
    public void deniedLocationThenBackFromAppSettingsKeepsTheMapOpen() {
        // Location is denied after Phone.ready granted everything, and the user refuses again at
        // Dexter's prompt.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity activity = Robolectric.setupActivity(MapsActivity.class);
        answer(activity, false);

        // The positive button of the alert that follows sends the user to the app's details page
        // in the system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksForConnectPermissionThenToTurnItOn() {
        // Bluetooth off and the connect permission denied, overriding what Phone.ready set up.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<MapsActivity> screen = Robolectric.buildActivity(MapsActivity.class).setup();
        assertTrue(answer(screen.get(), true).contains(Manifest.permission.BLUETOOTH_CONNECT));

        // The enable request is expected only on the next resume after the permission was granted,
        // not during setup.
        screen.pause().resume();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void destroyedMapTakesNoSightingAndLeavesNoReloadBehind() throws Exception {
        ActivityController<CountingMapsActivity> screen = Robolectric.buildActivity(CountingMapsActivity.class).setup();
        // Waits until both projects are stored, so the download is done before the screen is
        // destroyed.
        screen.pause().resume();
        assertTrue(Phone.waitFor(() -> ProjectsHelper.getProjects(app).size() == 2));
        screen.pause().stop().destroy();

        detect("AA:01", 10_000);
        // The pending tracking detect wrote is still in the preferences, yet no document was saved
        // for it.
        assertTrue(app.getSharedPreferences("LittleSister", 0).contains("AA:01"));
        assertEquals(0, savedTrackings());
        // the screen's 30-minute projects reload is not due any more
        int reloads = screen.get().reloads;
        // 31 minutes passes the 30-minute reload interval by one minute, so a reload still
        // scheduled would have run and raised the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(reloads, screen.get().reloads);
    }
}
