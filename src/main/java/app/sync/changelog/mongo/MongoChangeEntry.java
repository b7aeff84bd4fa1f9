/*
 * Holds one document change as an id plus optional before and after images, and estimates its size
 * in bytes.
 */
package app.sync.changelog.mongo;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class MongoChangeEntry {
    private Object id;
    private Optional before = Optional.empty();
    private Optional after = Optional.empty();
    public MongoChangeEntry(Object id, Optional before, Optional after) {
        this.id = id;
        this.before = before;
        this.after = after;
    }

    public MongoChangeEntry() {
    }

    public void setBefore(Optional before) {
        this.before = before;
    }

    public void setAfter(Optional after) {
        this.after = after;
    }

    /**
     * Sums the UTF-8 byte lengths of the string forms of before, after and id, so an empty
     * Optional still adds the 14 bytes of Optional.empty. The id must be set first: the
     * no-argument constructor leaves it null, and a null id throws NullPointerException here.
     */
    public long getSize(){
        return before.toString().getBytes(StandardCharsets.UTF_8).length+ after.toString().getBytes(StandardCharsets.UTF_8).length + this.id.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    public Optional getBefore() {
        return before;
    }

    public Optional getAfter(){
        return after;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getId() {
        return id;
    }
}
