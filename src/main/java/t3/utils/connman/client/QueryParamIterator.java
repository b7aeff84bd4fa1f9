/*
 * Splits a query string into parameters on '&' or ';' and keeps a read position across calls; each
 * call to next scans from that position to the next separator. An "&amp;" inside the text becomes
 * a literal '&' instead of splitting.
 */
package t3.utils.connman.client;

import java.util.Iterator;

class QueryParamIterator implements Iterator<String> {

    final QueryIterable owner;
    int position;

    QueryParamIterator(QueryIterable owner) {
        this.owner = owner;
        this.position = 0;
    }

    @Override
    public boolean hasNext() {
        return position < owner.query.queryString.length();
    }

    /**
     * Example: for "a=1&amp;b;c", the first call returns "a=1&b" and the second returns "c". Empty
     * pieces such as the one between "&&" come back as empty strings, and a call at the end
     * returns "" instead of throwing.
     */
    public String nextParameter() {
        final StringBuilder buffer = new StringBuilder();
        while (position < owner.query.queryString.length()) {
            // An "&amp;" entity is decoded to a literal '&' inside the value, so it is checked
            // before the plain '&' separator test below.
            if (owner.query.queryString.substring(position).startsWith("&amp;")) {
                buffer.append('&');
                position += "&amp;".length();
                continue;
            }
            if ((owner.query.queryString.charAt(position) == '&') || (owner.query.queryString.charAt(position) == ';')) {
                position++;
                return buffer.toString();
            }
            buffer.append(owner.query.queryString.charAt(position));
            position++;
        }
        return buffer.toString();
    }

    /**
     * Removal is ignored.
     */
    @Override
    public void remove() {
    }

    @Override
    public String next() {
        return this.nextParameter();
    }
}
