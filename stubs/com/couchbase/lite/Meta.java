// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

public class Meta {
    /** The document's id, selected as "id". */
    public static final Expression id = new Expression("id", (id, document) -> id);
}
