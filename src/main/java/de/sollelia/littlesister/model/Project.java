/*
 * Read-only holder that Gson fills from the stored project JSON; there are no setters.
 */
package de.sollelia.littlesister.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A research project as the server lists it. Field names are the JSON keys; devices holds the
 * addresses of the project's trackable devices.
 */
public class Project {
    private String title;
    private String description;
    private String created_at;
    private String owner_name;
    /**
     * Gson runs this initializer through the default constructor, so JSON without a devices key
     * gives an empty list, not null.
     */
    private List<String> devices = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getOwner_name() {
        return owner_name;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getDevices() {
        return devices;
    }
}
