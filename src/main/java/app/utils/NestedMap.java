/*
 * Lets callers read and write values in a tree of nested maps through dot-separated paths such as
 * "key.nestedKey". Both get and set check the path with splitPath before touching the map. get
 * stops at the first missing segment, while set builds intermediate maps as needed. Copies are
 * made by writing the whole map to XML bytes and reading them back.
 */
package app.utils;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map which allows to get and set values using path like "key.nestedKey". Only
 * letters, numbers, hyphen and underscore are allowed in keys.
 */
public class NestedMap {

    private final Map map;

    public NestedMap() {
        map = new HashMap();
    }

    /**
     * The given map is kept as is, so later set calls also change the caller's map.
     */
    public NestedMap(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

    public static NestedMap fromXmlBytes(byte[] bytes) {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        Map map = (Map) XStreamFactory.fromXML(in);
        return new NestedMap(map);
    }

    public byte[] toXmlBytes() {
        return XStreamFactory.toXml(map).getBytes(StandardCharsets.UTF_8);
    }

    public NestedMap copy() {
        return NestedMap.fromXmlBytes(toXmlBytes());
    }

    public Object get(String key) {
        List<String> list = splitPath(key);
        Map parent = map;
        Object value = null;
        // Walks one segment per step; a missing key at any depth ends the walk with null rather
        // than an error.
        for (int i = 0; i < list.size(); i++) {
            value = parent.get(list.get(i));
            if (value == null) {
                break;
            }
            if (i < list.size() - 1) {
                // Only non-last segments must hold maps, so for "a.b" with a holding 5 the call
                // throws, naming "a".
                if (!(value instanceof Map)) {
                    throw new IllegalArgumentException(
                            String.format(
                                    "\"%s\" contains a value and cannot be traversed",
                                    String.join(".", list.subList(0, i + 1))));
                }
                parent = (Map) value;
            }
        }
        return value;
    }

    public void set(String key, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        List<String> list = splitPath(key);
        Map parent = map;
        for (int i = 0; i < list.size(); i++) {
            String k = list.get(i);
            if (i == list.size() - 1) {
                parent.put(k, value);
            } else {
                Object v = parent.get(k);
                if (v instanceof Map) {
                    parent = (Map) v;
                } else {
                    HashMap m = new HashMap();
                    parent.put(k, m);
                    parent = m;
                }
            }
        }
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    private static List<String> splitPath(String key) {
        List<String> list = Lists.newArrayList(key.split("\\."));
        // An empty key, or one like "a..b", leaves an empty segment that fails the pattern and is
        // rejected.
        if (list.isEmpty() || !list.stream().allMatch((s) -> s.matches("^[A-Za-z0-9_-]+$"))) {
            throw new IllegalArgumentException(String.format("invalid key: \"%s\"", key));
        }
        return list;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
