/*
 * Opens the local tracking database once at app start and gives WorkManager a default
 * configuration.
 */
package de.sollelia.littlesister;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import de.sollelia.littlesister.util.DatabaseManager;

/**
 * Opens the local database when the app starts. It also hands WorkManager its configuration,
 * which lets WorkManager start on demand.
 */
public class LittleSisterApplication extends Application implements Configuration.Provider {
    private boolean databaseOpen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity, service or worker is created, so they find
        // DatabaseManager.getDatabase ready if the open succeeded.
        openDatabase();
    }

    /**
     * Opens the database once for the app's life; later calls find it open.
     */
    public void openDatabase() {
        if (!databaseOpen) {
            DatabaseManager.openDatabase(this);
            // Set even when DatabaseManager only logged a failure, so a failed open is not retried
            // through this method.
            databaseOpen = true;
        }
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A default configuration with nothing customised.
        return new Configuration.Builder().build();
    }
}
