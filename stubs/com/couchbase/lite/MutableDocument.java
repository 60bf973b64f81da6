// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A new document with a generated id and the given properties. */
public class MutableDocument {
    final String id = UUID.randomUUID().toString();
    final Map<String, Object> properties;

    public MutableDocument(Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    public String getId() {
        return id;
    }
}
