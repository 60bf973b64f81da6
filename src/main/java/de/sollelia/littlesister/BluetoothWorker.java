/*
 * Lets WorkManager restart BluetoothService whenever its static isServiceRunning flag shows it is
 * not running.
 */
package de.sollelia.littlesister;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Runs periodically and starts BluetoothService again when it is not running.
 */
public class BluetoothWorker extends Worker {

    public BluetoothWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The flag is static, so it starts false in a new process, and the worker then always
        // starts the service.
        if (!BluetoothService.isServiceRunning) {
            Context context = getApplicationContext();
            // On API 26 and later this requires the service to call startForeground, which
            // BluetoothService.onCreate does.
            ContextCompat.startForegroundService(context, new Intent(context, BluetoothService.class));
        }
        // Success is reported whether or not a start was needed.
        return Result.success();
    }
}
