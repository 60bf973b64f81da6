// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

public class DataSource {
    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        return new DataSource(database);
    }
}
