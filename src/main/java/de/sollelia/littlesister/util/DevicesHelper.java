/*
 * Stores and reads the device list under one preference key; BluetoothService asks it which
 * addresses to report.
 */
package de.sollelia.littlesister.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.sollelia.littlesister.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloaded trackable devices as their JSON array in the app's preferences.
 */
public class DevicesHelper {
    private static final String DEVICES_KEY = "devices";

    /**
     * Replaces the whole list; the JSON is not checked here, so a malformed value fails only when
     * getDevices parses it.
     */
    public static void create(Context context, String json) {
        context.getSharedPreferences(AppConfig.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit().putString(DEVICES_KEY, json).apply();
    }

    public static List<Device> getDevices(Context context) {
        String json = context.getSharedPreferences(AppConfig.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getString(DEVICES_KEY, null);
        // With nothing stored yet the list is empty, so no scanned device is trackable.
        if (json == null) {
            return new ArrayList<>();
        }
        // Parses afresh on each call, so every caller gets its own list.
        return new Gson().fromJson(json, new TypeToken<List<Device>>() {}.getType());
    }
}
