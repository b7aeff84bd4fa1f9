/*
 * Set of document keys used to route restored documents; membership follows DocumentKey equality,
 * so ids match by their string form. create starts from an empty HashSet, while of wraps the given
 * set itself, so later changes to that set show through here.
 */
package app.restore.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IdSet implements Iterable<DocumentKey> {

    private final Set<DocumentKey> ids;

    private IdSet(final Set<DocumentKey> ids) {
        this.ids = ids;
    }

    private IdSet() {
        this.ids = new HashSet<>();
    }

    public void addId(final DocumentKey id) {
        ids.add(id);
    }

    public boolean removeId(final DocumentKey id) {
        return ids.remove(id);
    }

    public boolean containsId(final DocumentKey id) {
        return ids.contains(id);
    }

    public boolean isEmpty() {
        return ids.isEmpty();
    }

    public int size() {
        return ids.size();
    }

    @Override
    public Iterator<DocumentKey> iterator() {
        return ids.iterator();
    }

    public static IdSet of(final Set<DocumentKey> ids) {
        return new IdSet(ids);
    }

    public static IdSet create() {
        return new IdSet();
    }
}
