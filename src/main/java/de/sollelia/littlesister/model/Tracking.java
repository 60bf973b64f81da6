/*
 * Carries one sighting in three forms: as JSON in preferences through Gson, as the database
 * document built in save, and as the values screens read through the getters. createdAtFormat is
 * the one time format used for both writing and getCreatedAtDate, so a created_at written
 * elsewhere must match it to parse.
 */
package de.sollelia.littlesister.model;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.MutableDocument;

import de.sollelia.littlesister.util.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * One sighting of a device. Field names are the JSON keys and the database properties; id is the
 * document id of a saved tracking.
 */
public class Tracking {
    private static final String TAG = "Tracking";

    /**
     * Neither constructor nor save sets it; save leaves the document id to the database.
     */
    private String id;
    private String imei;
    private String device_address;
    /**
     * Boxed, so a tracking without a fix holds null rather than 0.0.
     */
    private Double latitude;
    private Double longitude;
    private String user_email;
    private String user_id;
    private String created_at;
    /**
     * Primitive, so a JSON entry without rssi reads as 0.
     */
    private int rssi;

    /**
     * Gson uses this no-argument constructor before setting the fields.
     */
    public Tracking() {
    }

    public Tracking(String imei, String device_address, int rssi, String user_email, String user_id, String created_at) {
        this.imei = imei;
        this.device_address = device_address;
        this.rssi = rssi;
        this.user_email = user_email;
        this.user_id = user_id;
        this.created_at = created_at;
    }

    public String getDevice_address() {
        return device_address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The form of created_at: UTC, yyyy-MM-dd'T'HH:mm:ss'Z'.
     */
    public static SimpleDateFormat createdAtFormat() {
        // The quoted 'Z' is a literal letter, not a zone; the zone comes from the next line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Formatting in GMT writes UTC times whatever the phone's zone, which matches the literal
        // Z.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf;
    }

    /**
     * created_at as a date, or null when it is missing or in another form.
     */
    public Date getCreatedAtDate() {
        try {
            // A new format on each call, so threads never share one SimpleDateFormat's mutable
            // state. parse(String) reads from the start and may ignore trailing text, so only a
            // prefix that fails to parse gives null.
            return created_at == null ? null : createdAtFormat().parse(created_at);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Saves this tracking as a new document in the local database.
     */
    public void save() {
        // Keys mirror the field names, so documents and JSON use the same names; id is left out.
        Map<String, Object> properties = new HashMap<>();
        properties.put("imei", imei);
        properties.put("device_address", device_address);
        properties.put("latitude", latitude);
        properties.put("longitude", longitude);
        properties.put("user_email", user_email);
        properties.put("user_id", user_id);
        properties.put("created_at", created_at);
        properties.put("rssi", rssi);
        try {
            // The document gets a newly generated id, so each call adds a document, even for the
            // same object; getDatabase must already return an open database.
            DatabaseManager.getDatabase().save(new MutableDocument(properties));
        } catch (CouchbaseLiteException e) {
            // Failures are only logged; the caller is not told.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
