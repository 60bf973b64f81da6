// Stand-in for Couchbase Lite (not served by any registry here): a small document store that keeps
// each document as a JSON file on disk and runs the select / from / where queries the app builds.
package com.couchbase.lite;

import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

/** A value computed from a document's id and properties; name is the key it is selected under. */
public class Expression {
    final String name;
    private final BiFunction<String, Map<String, Object>, Object> value;

    Expression(String name, BiFunction<String, Map<String, Object>, Object> value) {
        this.name = name;
        this.value = value;
    }

    public static Expression property(String property) {
        return new Expression(property, (id, document) -> document.get(property));
    }

    public static Expression string(String string) {
        // Unnamed, so a selected literal is keyed under null here; the library names such columns
        // $1, $2.
        return new Expression(null, (id, document) -> string);
    }

    public Expression equalTo(Expression other) {
        return new Expression(null, (id, document) -> Objects.equals(evaluate(id, document), other.evaluate(id, document)));
    }

    Object evaluate(String id, Map<String, Object> document) {
        return value.apply(id, document);
    }
}
