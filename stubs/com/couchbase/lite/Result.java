// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

import java.util.Map;

/** One row of a query: the selected values by name. */
public class Result {
    private final Map<String, Object> values;

    Result(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> toMap() {
        return values;
    }
}
