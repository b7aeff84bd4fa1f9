/*
 * Each call to iterator returns a new parameter iterator that starts at the beginning of the same
 * query.
 */
package t3.utils.connman.client;

import java.util.Iterator;

class QueryIterable implements Iterable<String> {
    final QueryString query;

    QueryIterable(QueryString query) {
        this.query = query;
    }

    @Override
    public Iterator<String> iterator() {
        return new QueryParamIterator(this);
    }
}
