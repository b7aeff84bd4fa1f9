/*
 * LinkedHashMap, so entries keep their insertion order, whose toString prints them as { key:
 * value, key: value }, with one space inside each brace.
 */
package app.utils.parser.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DocumentMap extends LinkedHashMap {

    public DocumentMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public DocumentMap(int initialCapacity) {
        super(initialCapacity);
    }

    public DocumentMap() {
        super();
    }

    public DocumentMap(Map m) {
        super(m);
    }

    @Override
    public String toString() {
        // The flag lives in an AtomicBoolean because the lambda cannot reassign a local; getAndSet
        // returns false only for the first entry, so the separator goes before every later one.
        // Example: a then 1, b then 2 prints { a: 1, b: 2 }, and an empty map prints {  }.
        AtomicBoolean f = new AtomicBoolean(false);
        StringBuilder builder = new StringBuilder("{ ");
        this.forEach((k, v) -> {
            if (f.getAndSet(true)) {
                builder.append(", ");
            }
            builder.append(k);
            builder.append(": ");
            builder.append(v);
        });
        builder.append(" }");
        return builder.toString();
    }
}
