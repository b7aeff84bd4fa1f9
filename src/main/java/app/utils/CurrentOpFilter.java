/*
 * Builds a filter map for a current-operations query from setter calls. Each criterion pairs a
 * value with a flag that records whether it was given, and toMap emits a key only for criteria
 * that were set, so an untouched filter yields an empty map. Comparison criteria are wrapped as
 * single-entry maps keyed by $gt, $lt or $in, and the namespace and client criteria become
 * anchored regular expressions. Setters may be called in any order; a later call for the same
 * criterion replaces the earlier value, except operation types, which accumulate.
 */
package app.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CurrentOpFilter {

    protected boolean all;
    protected boolean allSet = false;
    protected String namespaceDb = "";
    protected String namespaceCollection = "";
    protected boolean namespaceSet = false;
    protected boolean waitingForLock;
    protected boolean waitingForLockSet = false;
    protected boolean active;
    protected boolean activeSet = false;
    protected Object numYields;
    protected boolean numYieldsSet = false;
    /**
     * The index into this array is the argument of addOpType, and the named addOp methods use the
     * fixed indexes 0 to 6.
     */
    public static final String[] OPERATION_TYPES = new String[] {"none", "update", "insert", "query", "getmore", "remove",
            "killcursors"};
    protected Set ops;
    protected boolean opsSet = false;
    protected Object secsRunning = null;
    protected String client = "";
    protected boolean clientSet = false;

    /**
     * Wraps one operator and its operand, e.g. ("$gt", 5) gives {$gt=5}; the numYields,
     * secsRunning and op criteria use it.
     */
    public static Map singleEntryMap(String key, Object value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }

    public CurrentOpFilter() {
        ops = new HashSet(4);
    }

    public void setAll(boolean all) {
        this.all = all;
        this.allSet = true;
    }

    protected void setClient(String client) {
        // Only a value that is non-blank after trimming marks the criterion as set; a null
        // argument throws NullPointerException from trim.
        this.client = client.trim();
        if (!this.client.isEmpty()) {
            this.clientSet = true;
        }
    }

    public void addOpType(int opIndex) {
        // Out-of-range indexes are ignored, e.g. 7 or -1 adds nothing and leaves opsSet as it was.
        if (opIndex < 0 || opIndex >= OPERATION_TYPES.length) {
            return;
        }
        addOp(OPERATION_TYPES[opIndex]);
    }

    protected void addOp(String op) {
        // Set semantics: adding the same type twice keeps one entry, and opsSet becomes true
        // either way.
        ops.add(op);
        opsSet = true;
    }

    public void addOpNone() {
        addOp(OPERATION_TYPES[0]);
    }

    public void addOpUpdate() {
        addOp(OPERATION_TYPES[1]);
    }

    public void addOpInsert() {
        addOp(OPERATION_TYPES[2]);
    }

    public void addOpQuery() {
        addOp(OPERATION_TYPES[3]);
    }

    public void addOpGetMore() {
        addOp(OPERATION_TYPES[4]);
    }

    public void addOpRemove() {
        addOp(OPERATION_TYPES[5]);
    }

    public void addOpKillCursors() {
        addOp(OPERATION_TYPES[6]);
    }

    /**
     * numYields holds either a plain Integer for an exact match or an operator map; the last call
     * wins.
     */
    protected void setNumYieldsValue(Object numYields) {
        this.numYields = numYields;
        numYieldsSet = true;
    }

    public void setNumYields(int numYields) {
        setNumYieldsValue(numYields);
    }

    public void setNumYieldsGreaterThan(int numYields) {
        setNumYieldsValue(singleEntryMap("$gt", numYields));
    }

    public void setNumYieldsLessThan(int numYields) {
        setNumYieldsValue(singleEntryMap("$lt", numYields));
    }

    public void setNamespaceDb(String namespaceDb) {
        this.namespaceDb = namespaceDb.trim();
        if (!this.namespaceDb.isEmpty()) {
            namespaceSet = true;
        }
    }

    public void setNamespaceCollection(String namespaceCollection) {
        this.namespaceCollection = namespaceCollection.trim();
        if (!this.namespaceCollection.isEmpty()) {
            namespaceSet = true;
        }
    }

    public void setWaitingForLock(boolean waitingForLock) {
        this.waitingForLock = waitingForLock;
        waitingForLockSet = true;
    }

    public void setActive(boolean active) {
        this.active = active;
        activeSet = true;
    }

    /**
     * There is no separate flag here: null means unset, and a greater-than call and a less-than
     * call replace each other.
     */
    protected void setSecsRunning(Object secsRunning) {
        this.secsRunning = secsRunning;
    }

    public void setSecsRunningGreaterThan(int secsRunning) {
        setSecsRunning(singleEntryMap("$gt", secsRunning));
    }

    public void setSecsRunningLessThan(int secsRunning) {
        setSecsRunning(singleEntryMap("$lt", secsRunning));
    }

    public Map toMap() {
        Map filter = new HashMap();

        if (allSet) {
            filter.put("$all", all);
        }
        if (namespaceSet) {
            // A missing part becomes a wildcard: db "test" with no collection gives ^test\..*, and
            // collection "users" with no db gives ^[^.]*\.users. The names go into the pattern as
            // given, so regex characters in them act as pattern syntax.
            filter.put("ns", Pattern.compile("^" + ((namespaceDb.isEmpty()) ? "[^.]*"
                    : namespaceDb) + "\\." + ((namespaceCollection.isEmpty()) ? ".*" : namespaceCollection)));
        }
        if (secsRunning != null) {
            filter.put("secs_running", secsRunning);
        }
        if (waitingForLockSet) {
            filter.put("waitingForLock", waitingForLock);
        }
        if (activeSet) {
            filter.put("active", active);
        }
        if (numYieldsSet) {
            filter.put("numYields", numYields);
        }
        if (opsSet) {
            // The op criterion matches with $in against the set of added types, e.g.
            // {op={$in=[query, insert]}}.
            filter.put("op", singleEntryMap("$in", ops));
        }
        if (clientSet) {
            // Prefix match on the client string, e.g. client 10.0.0 gives the pattern ^10.0.0.*.
            filter.put("client", Pattern.compile("^" + client + ".*"));
        }

        return filter;
    }

    @Override
    public String toString() {
        // Delegates to HashMap.toString, so the order of keys in the output is not fixed.
        return toMap().toString();
    }
};
