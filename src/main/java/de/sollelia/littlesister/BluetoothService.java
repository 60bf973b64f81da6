/*
 * Scans for Bluetooth LE advertisements in a foreground service and turns the first sighting of
 * each known device into a pending Tracking. onCreate posts the notification the system requires,
 * then starts an unfiltered scan whose callback feeds onDeviceFound. onDeviceFound checks the
 * in-memory bleRecords list first, then the device list from DevicesHelper. It then writes the
 * Tracking to preferences and broadcasts the address. The static isServiceRunning flag is the only
 * state BluetoothWorker reads to decide whether to restart the service.
 */
package de.sollelia.littlesister;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import de.sollelia.littlesister.model.BleRecord;
import de.sollelia.littlesister.model.Device;
import de.sollelia.littlesister.model.Tracking;
import de.sollelia.littlesister.util.AppConfig;
import de.sollelia.littlesister.util.DevicesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Foreground service that scans for Bluetooth LE devices. Each stored trackable device is reported
 * once while the service runs: its pending Tracking is stored as JSON in the "LittleSister"
 * preferences under the device address, and the local broadcast bluetooth_device_detected with
 * the extra device_id (the address) tells MapsActivity.
 */
public class BluetoothService extends Service {
    private static final String TAG = "BluetoothService";
    private static final String CHANNEL_ID = "bluetooth_scan";
    private static final int NOTIFICATION_ID = 1;

    /**
     * True from the service's creation until it is destroyed.
     */
    public static boolean isServiceRunning = false;

    /**
     * The devices reported so far; BleRecord is equal by uuid, here the device address.
     */
    private final List<BleRecord> bleRecords = new ArrayList<>();
    /**
     * Null when the adapter or its LE scanner was missing at creation; onDestroy checks for that
     * before stopping.
     */
    private BluetoothLeScanner scanner;

    /**
     * Held in a field so stopScan receives the same callback object startScan registered; a new
     * instance would not stop the scan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceFound(result.getDevice().getAddress(), result.getRssi());
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the early return below, so the flag stays true even when no scan could start.
        isServiceRunning = true;

        // From API 26 a notification needs an existing channel; creating it again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Bluetooth scan", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Looking for tracked devices nearby")
                .setSmallIcon(R.drawable.track_pin)
                .build();
        // A service started through startForegroundService must call this soon after starting, or
        // the system stops it with an error; calling it before the scanner check keeps that rule
        // even when scanning is impossible.
        startForeground(NOTIFICATION_ID, notification);

        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off, so both a missing adapter and
        // a disabled radio end at the check below.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.w(TAG, "No Bluetooth LE scanner: Bluetooth is off or missing");
            return;
        }
        // No filters or settings are passed, so every advertisement reaches onScanResult and
        // isTrackable decides what counts.
        scanner.startScan(scanCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and starts the scan again; the intent carries nothing the service reads.
        return START_STICKY;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service startable but not bindable.
        return null;
    }

    /**
     * Equality ignores rssi. For example, a stored address seen at -70 and then at -60 is reported
     * once with -70; the second call finds the record and returns. Records live only as long as
     * this instance, so after a restart the same device is reported again and its preference entry
     * is overwritten.
     */
    private void onDeviceFound(String address, int rssi) {
        BleRecord record = new BleRecord();
        record.uuid = address;
        record.rssi = rssi;
        // The in-memory check runs first, so repeated sightings skip parsing the device list.
        if (bleRecords.contains(record) || !isTrackable(address)) {
            return;
        }
        bleRecords.add(record);

        SharedPreferences prefs = getSharedPreferences(AppConfig.SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        // Missing preferences become empty strings; latitude and longitude stay null, and Gson
        // leaves null fields out of the JSON.
        Tracking tracking = new Tracking(prefs.getString("imei", ""), address, rssi,
                prefs.getString("email", ""), prefs.getString("user_id", ""), Tracking.createdAtFormat().format(new Date()));
        // apply writes asynchronously, but later reads in this process already see the value;
        // keyed by address, so each device keeps only its latest pending tracking.
        prefs.edit().putString(address, new Gson().toJson(tracking)).apply();

        Intent intent = new Intent("bluetooth_device_detected");
        intent.putExtra("device_id", address);
        // LocalBroadcastManager delivers only inside this process, on the main thread.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Parses the stored device JSON again on each call; the match is exact and case-sensitive
     * against BluetoothDevice.getAddress, and with no stored devices nothing is trackable.
     */
    private boolean isTrackable(String address) {
        for (Device device : DevicesHelper.getDevices(this)) {
            if (address.equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }
}
