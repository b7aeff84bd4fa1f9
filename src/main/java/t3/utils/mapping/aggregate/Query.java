/*
 * Holds the database and collection names of a query plus the chain of calls that shape it: a
 * leading command call followed by option calls. Every addition or removal runs validateState,
 * which subclasses tighten by overriding isStateValid. The constructor routes initial calls
 * through the overridable addCall, so those rules apply from the start. Lookups by name go through
 * the chain's index, and copy gives each copy its own chain.
 */
package t3.utils.mapping.aggregate;

import java.util.stream.Stream;

public class Query implements Cloneable {
    private String database;
    private String collection;
    private CallChain calls = new CallChain();

    public Query(String database, String collection, CallChain calls) {
        this.database = database;
        this.collection = collection;
        if (calls != null) {
            for (QueryCall call : calls) {
                addCall(call);
            }
        }
    }

    public void setNamespace(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public Query call(String name, Object... args) {
        return addCall(new QueryCall(name, args));
    }

    public Query removeCall(String name) {
        this.calls.removeByName(name);
        this.validateState();
        return this;
    }

    public Query addCall(QueryCall call) {
        this.calls.append(call);
        this.validateState();
        return this;
    }

    public QueryCall getCall(String name) {
        return this.calls.getCallByName(name);
    }

    /**
     * Returns null when no call has that name, when the index is out of range, or when the
     * argument is not of the requested class.
     */
    public Object getArg(String callName, int argIndex, Class clazz) {
        QueryCall call = getCall(callName);
        if (call == null) {
            return null;
        }
        return call.getArgAs(argIndex, clazz);
    }

    public String getDatabaseName() {
        return this.database;
    }

    public void setDatabaseIfUnset(String database) {
        if (this.database == null) {
            this.database = database;
        }
    }

    public String getCollectionName() {
        return this.collection;
    }

    public QueryCall getFirstCall() {
        if (hasNoCalls()) {
            return null;
        }
        return this.calls.getCallAt(0);
    }

    public boolean hasNoCalls() {
        return this.calls.isEmpty();
    }

    public int callCount() {
        return this.calls.size();
    }

    /**
     * Skips the first call, the command call, so only the option calls after it are streamed.
     */
    public Stream<QueryCall> streamExtraCalls() {
        return this.calls.stream().skip(1);
    }

    protected boolean isStateValid() {
        return true;
    }

    protected void validateState() {
        if (!isStateValid()) {
            throw new RuntimeException("invalid state for " + this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Query lqf = (Query) o;

        if (this.database != null ? !this.database.equals(lqf.database) : lqf.database != null) {
            return false;
        }
        if (!this.collection.equals(lqf.collection)) {
            return false;
        }
        return this.calls.equals(lqf.calls);
    }

    @Override
    public int hashCode() {
        int result = this.database != null ? this.database.hashCode() : 0;
        result = 31 * result + this.collection.hashCode();
        result = 31 * result + this.calls.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // With no database, collection "coll" and an empty chain this gives "<database not
        // set>.coll.".
        return (this.database != null ? this.database : "<database not set>") + "." + this.collection + "." + this.calls;
    }

    protected Query copy() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the chain is replaced right after; otherwise
        // the copy and the original would share one mutable chain.
        Query copy = (Query) super.clone();
        copy.calls = this.calls.copyCalls();
        return copy;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
