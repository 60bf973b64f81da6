/*
 * Read-only holder that Gson fills by reflection; there are no setters.
 */
package de.sollelia.littlesister.model;

/**
 * A trackable Bluetooth device as the server lists it. Field names are the JSON keys.
 */
public class Device {
    /**
     * Null when the JSON entry has no address key.
     */
    private String address;
    private String label;

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }
}
