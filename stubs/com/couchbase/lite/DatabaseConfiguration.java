// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

/** Where a database keeps its files: under the app's files folder. */
public class DatabaseConfiguration {
    final File directory;

    public DatabaseConfiguration(Context context) {
        directory = context.getFilesDir();
    }
}
