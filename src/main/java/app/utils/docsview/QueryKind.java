/*
 * Kinds of query; DEFAULT has an empty prefix, and every other constant uses its name plus a
 * colon, such as "AGGREGATION:".
 */
package app.utils.docsview;

public enum QueryKind {
    DEFAULT(""),
    INTELLISHELL,
    MAP_REDUCE,
    AGGREGATION,
    SQL_QUERY,
    EXPORT;

    private String prefix;

    QueryKind(String prefix) {
        this.prefix = prefix;
    }

    QueryKind() {
        this.prefix = this + ":";
    }


    public String getPrefix() {
        return prefix;
    }
}
