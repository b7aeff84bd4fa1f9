/*
 * A map that fills in missing entries on lookup: get runs the function on an absent key, stores
 * the result in the backing map and returns it, while every other map operation goes straight to
 * the backing map.
 */
package app.utils;

import com.google.common.collect.ForwardingMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

public class ComputingMap extends ForwardingMap {
    private final Map backingMap;
    private final Function computer;

    public ComputingMap(Function computer) {
        this(new HashMap(), computer);
    }

    public ComputingMap(Map backingMap, Function computer) {
        this.backingMap = backingMap;
        // The function is required non-null here, so a null one fails at construction rather than
        // at the first lookup.
        this.computer = Objects.requireNonNull(computer);
    }

    public ComputingMap(Supplier backingMapFactory, Function computer) {
        this((Map) backingMapFactory.get(), computer);
    }

    // Computes and stores a missing value on lookup
    @Override
    public Object get(Object key) {
        // computeIfAbsent also recomputes for a key mapped to null, and stores nothing when the
        // function returns null.
        return this.delegate().computeIfAbsent(key, this.computer);
    }

    @Override
    protected Map delegate() {
        return this.backingMap;
    }
}
