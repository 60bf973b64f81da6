// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

public class QueryBuilder {
    public static Query select(SelectResult... results) {
        return new Query(results);
    }
}
