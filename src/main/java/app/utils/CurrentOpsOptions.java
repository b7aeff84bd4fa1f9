package app.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;

/**
 * The filter of a currentOp query as chosen in the current operations tab: database and
 * collection, the minimum running time and the operation types. System (and idle) operations are
 * all included when asked for, and then no other filter applies.
 */
public class CurrentOpsOptions {

    private boolean includeSystem;
    private String database;
    private String collection;
    /**
     * Integer, so null means no minimum running time until setSlowSeconds is called.
     */
    private Integer slowSeconds;
    /**
     * Each filter call appends its type, so calling the same filter twice lists that type twice in
     * $in.
     */
    private final List<String> opTypes = new ArrayList<>();

    public void setIncludeSystem(boolean includeSystem) {
        this.includeSystem = includeSystem;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    /** Only operations running at least this many seconds. */
    public void setSlowSeconds(int slowSeconds) {
        this.slowSeconds = slowSeconds;
    }

    public void filterNone() {
        opTypes.add("none");
    }

    public void filterUpdate() {
        opTypes.add("update");
    }

    public void filterInsert() {
        opTypes.add("insert");
    }

    public void filterQuery() {
        opTypes.add("query");
    }

    public void filterGetMore() {
        opTypes.add("getmore");
    }

    public void filterRemove() {
        opTypes.add("remove");
    }

    public void filterKillCursors() {
        opTypes.add("killcursors");
    }

    /** The filter fields of the currentOp command. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (includeSystem) {
            // $all includes system and idle operations. Returning here leaves out every other
            // filter set.
            map.put("$all", true);
            return map;
        }
        if (database != null) {
            // A collection set without a database is ignored.
            if (collection != null) {
                map.put("ns", database + "." + collection);
            } else {
                // Without a collection, any namespace of the database matches. The quoting keeps
                // the dot literal, so "sales." matches "sales.orders" but not "salesX.orders".
                map.put("ns", Pattern.compile("^" + Pattern.quote(database + ".")));
            }
        }
        if (slowSeconds != null) {
            // $gte, so an operation running exactly slowSeconds matches. A value of 0 matches
            // every operation.
            map.put("secs_running", new Document("$gte", slowSeconds));
        }
        if (!opTypes.isEmpty()) {
            // A copy, so later filter calls do not change a map that was already built.
            map.put("op", new Document("$in", new ArrayList<>(opTypes)));
        }
        return map;
    }
}
