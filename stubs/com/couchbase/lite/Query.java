// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** SELECT results FROM source [WHERE condition]. */
public class Query {
    private final SelectResult[] selects;
    private DataSource source;
    private Expression condition;

    Query(SelectResult[] selects) {
        this.selects = selects;
    }

    public Query from(DataSource source) {
        this.source = source;
        return this;
    }

    public Query where(Expression condition) {
        this.condition = condition;
        return this;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        List<Result> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : source.database.documents().entrySet()) {
            String id = document.getKey();
            if (condition != null && !Boolean.TRUE.equals(condition.evaluate(id, document.getValue()))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (SelectResult select : selects) {
                row.put(select.expression.name, select.expression.evaluate(id, document.getValue()));
            }
            results.add(new Result(row));
        }
        return new ResultSet(results);
    }
}
