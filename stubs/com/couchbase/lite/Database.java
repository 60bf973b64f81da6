// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** A database is a folder NAME.cblite2 holding one ID.json file for each document. */
public class Database {
    private static final Type PROPERTIES = new TypeToken<Map<String, Object>>() {}.getType();
    private final File folder;
    private boolean open = true;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        folder = new File(config.directory, name + ".cblite2");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create " + folder);
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        checkOpen();
        try {
            // Saving again under an id just rewrites its file; the library keeps a revision for
            // each save.
            Files.write(new File(folder, document.id + ".json").toPath(),
                    new Gson().toJson(document.properties).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CouchbaseLiteException(e.toString());
        }
    }

    public void close() {
        open = false;
    }

    /** Every document's properties by document id, in id order. */
    Map<String, Map<String, Object>> documents() throws CouchbaseLiteException {
        checkOpen();
        Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
        String[] names = folder.list((dir, name) -> name.endsWith(".json"));
        // Sorting makes queries here return documents in id order, which the library does not
        // promise without an ORDER BY.
        Arrays.sort(names);
        try {
            for (String name : names) {
                String json = new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
                documents.put(name.substring(0, name.length() - 5), new Gson().fromJson(json, PROPERTIES));
            }
        } catch (IOException e) {
            throw new CouchbaseLiteException(e.toString());
        }
        return documents;
    }

    private void checkOpen() throws CouchbaseLiteException {
        if (!open) {
            throw new CouchbaseLiteException("Database is closed");
        }
    }
}
