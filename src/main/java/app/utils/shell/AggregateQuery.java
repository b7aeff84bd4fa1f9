/*
 * Holds an aggregate request built by ShellQuery.fromDocument: the database and collection kept in
 * the base class, plus the stage list and the options document. Both are stored as passed and
 * returned unchanged by the getters.
 */
package app.utils.shell;

import java.util.List;

import org.bson.Document;

public class AggregateQuery extends ShellQuery {
    private final List<Document> pipeline;
    private final Document options;

    AggregateQuery(String dbName, String collectionName, List<Document> pipeline, Document options) {
        super(dbName, collectionName);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    public Document getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
            "database='" + getDatabase() + '\'' +
            ", collection='" + getCollection() + '\'' +
            ", pipeline=" + pipeline +
            ", options=" + options +
            '}';
    }

}
