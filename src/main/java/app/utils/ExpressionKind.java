/*
 * Names the three kinds of expression, query, projection and sort, each with a display
 * description.
 */
package app.utils;

public enum ExpressionKind {
    QUERY("Query"),
    PROJECTION("Projection"),
    SORT("Sort");

    private String description;

    ExpressionKind(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
