/*
 * Checks BluetoothService and BluetoothWorker under Robolectric. The first test stores one device
 * and the user details, queues three scan results on the shadow scanner and creates the service.
 * It then checks the broadcast, the stored JSON and the cleanup on destroy. The second test
 * enqueues the worker and waits for it to start the service.
 */
package de.sollelia.littlesister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.DevicesHelper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * The only address registered as trackable in the scan test.
     */
    private static final String STORED = "C4:7C:8D:6A:12:01";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.ready(52.52, 13.40);
    }

    @Test
    public void scanReportsAStoredDeviceOnceAndIgnoresOthers() {
        // Written in the JSON form DevicesHelper.getDevices parses, with address and label keys.
        DevicesHelper.create(app, "[{\"address\":\"" + STORED + "\",\"label\":\"Hedgehog Erna\"}]");
        SharedPreferences prefs = app.getSharedPreferences("LittleSister", 0);
        // The values onDeviceFound copies into the Tracking.
        prefs.edit().putString("imei", "4711").putString("email", "a@b.de").putString("user_id", "u1").apply();
        List<String> detected = new ArrayList<>();
        // Records every broadcast address, so a duplicate report would appear as a repeated entry.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                detected.add(intent.getStringExtra("device_id"));
            }
        }, new IntentFilter("bluetooth_device_detected"));

        // what the radio will see once the scan starts: the stored device twice, and a stranger
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Two sightings of the stored device with different signal strengths and one unknown
        // device between them; the last ScanResult argument is the timestamp.
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice(STORED), null, -70, 1));
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"), null, -50, 2));
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice(STORED), null, -60, 3));

        // Only create is run, which is enough because onCreate starts the scan and onStartCommand
        // does nothing the test needs.
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
        assertTrue(BluetoothService.isServiceRunning);
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry: the repeated sighting is skipped and the unknown address is not
        // reported.
        assertEquals(List.of(STORED), detected);
        assertFalse(prefs.contains("11:22:33:44:55:66"));
        String json = prefs.getString(STORED, null);
        Tracking tracking = new Gson().fromJson(json, Tracking.class);
        // Either signal value passes, so the test does not depend on which stored sighting arrives
        // first.
        assertTrue(tracking.getRssi() == -70 || tracking.getRssi() == -60);
        // created_at must parse and lie within the last 60 seconds, that is 60_000 milliseconds.
        assertTrue(System.currentTimeMillis() - tracking.getCreatedAtDate().getTime() < 60_000);
        // Checks that the Gson keys follow the Tracking field names.
        assertTrue(json.contains("\"imei\":\"4711\"") && json.contains("\"user_email\":\"a@b.de\"") && json.contains("\"user_id\":\"u1\""));

        service.destroy();
        assertFalse(BluetoothService.isServiceRunning);
        // An empty callback list shows that onDestroy stopped the scan onCreate started.
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void workerStartsTheServiceWhenItIsNotRunning() throws Exception {
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(BluetoothWorker.class));
        // peekNextStartedService leaves the intent queued, so the next line can still take it.
        assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
