package app.utils;

import org.bson.Document;

import com.google.common.base.Strings;
import com.mongodb.AggregationOptions;

import t3.utils.mapping.aggregate.AggregateQuery;

/**
 * Turns the parts of a find query into the shell script of the equivalent aggregation: $match,
 * $project, $sort, $skip and $limit stages, in that order (empty parts add no stage).
 */
public final class QueryToAggregation {

    private QueryToAggregation() {
    }

    /**
     * @param query      the filter as JSON (shell syntax), may be blank
     * @param projection the projection as JSON, may be blank
     * @param sort       the sort as JSON, may be blank
     * @param skip       documents to skip, 0 for none
     * @param limit      maximum number of documents, 0 for no limit
     * @param options    the aggregation options (allowDiskUse, collation ...)
     * @throws org.bson.json.JsonParseException when a part is not valid JSON
     */
    public static String convert(String collectionName, String query, String projection, String sort, int skip,
                                 int limit, AggregationOptions options) {
        // The stages always follow this order, whatever order the caller thinks of the parts in;
        // skip and limit of 0 mean none.
        AggregateQuery aggregation = AggregateQuery.create(null, collectionName)
                .match(parse(query))
                .project(parse(projection))
                .sort(parse(sort))
                .skip(skip)
                .limit(limit);
        return IndexSpecType.buildSpec(collectionName, aggregation.getPipeline(), options, null);
    }

    private static Document parse(String json) {
        // Null, empty and whitespace-only text all count as absent, so Document.parse never sees
        // blank input.
        if (Strings.isNullOrEmpty(json) || json.trim().isEmpty()) {
            return null;
        }
        Document document = Document.parse(json);
        // "{}" parses to an empty document, which is treated like a missing part, so it adds no
        // empty stage.
        return document.isEmpty() ? null : document;
    }
}
