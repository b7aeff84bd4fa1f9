/*
 * Keeps the text after the first '?' of the given URI, or an empty string when there is none, for
 * parameters to split; "x?a=1?b" keeps "a=1?b".
 */
package t3.utils.connman.client;

public class QueryString {
    final String queryString;

    public QueryString(String uri) {
        int iQ = uri.indexOf("?");
        if (iQ >= 0) {
            this.queryString = uri.substring(iQ + 1);
        }
        else {
            this.queryString = "";
        }
    }

    public Iterable<String> parameters() {
        return new QueryIterable(this);
    }
}
