/*
 * Gives plan nodes default size estimates built on collection statistics. Both estimators get
 * their statistics from fetchStatistics, which prefers the context's auxiliary document and
 * otherwise asks the context's connection for stats. Each then scales a per-document or per-key
 * size by the examined count. A missing statistic gives -1. Implementers only have to supply
 * getContext, and the interface has no modifier, so it is visible only inside this package.
 */
package t3.utils.explain.stage;

import java.util.function.Predicate;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ValueConverter;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.explain.ExplainContext;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.writers.ExtJsonEncoder;

/**
 * Interface for estimation of the collection and index sizes returned for an explain statement
 */

interface StatisticsEstimator {
    ExplainContext getContext();

    /**
     * Estimates the storage size of the documents returned by an operation
     *
     * @param database     database name
     * @param collection   collection name
     * @param docsExamined number of document to scan
     * @return approximate size of the collection on disk
     */
    default long estimateCollectionSize(String database, String collection, long docsExamined) {
        // Zero or negative counts, including the -1 default for a missing docsExamined, skip the
        // statistics lookup entirely.
        if (docsExamined <= 0) {
            return -1;
        }

        DocumentField2 statistics = getStatistics(database, collection);
        if (statistics == null || statistics.isEmpty()) {
            return -1;
        }

        DocumentField avgObjSize = statistics.getChild("avgObjSize");
        if (avgObjSize == null || !(avgObjSize.getValue() instanceof Number)) {
            return -1;
        }

        // Example: 50 documents with an avgObjSize of 200 give an estimate of 10000.
        return docsExamined * ((Number) avgObjSize.getValue()).longValue();
    }

    default long estimateIndexSize(String database, String collection, String indexName, long keysExamined) {
        // Returns the count itself here, so 0 gives 0 and the -1 default gives -1.
        if (keysExamined <= 0) {
            return keysExamined;
        }

        // The predicate rejects connection-fetched statistics whose indexSizes has no entry for
        // this index; fetchStatistics then returns null and the estimate is -1.
        DocumentField2 statistics = fetchStatistics(database, collection,
                (Predicate<DocumentField2>) o -> o.getChild("indexSizes").getChild(indexName) != null);
        if (statistics == null || statistics.isEmpty()) {
            return -1;
        }

        DocumentField countField = statistics.getChild("count");
        if (countField == null || statistics.getChild("indexSizes") == null
                || statistics.getChild("indexSizes").getChild(indexName) == null) {
            return -1;
        }

        final long count = ((Number) countField.getValue()).longValue();

        // The per-key size uses integer division before scaling: an index size of 1000 with a
        // count of 300 gives 3 per key, so 10 keys give 30. A count of 0 divides by 1 instead.
        return keysExamined * (((Number) statistics.getChild("indexSizes")
                .getChild(indexName).getValue()).longValue() / (count != 0 ? count : 1));
    }

    default DocumentField2 getStatistics(String database, String collection) {
        return fetchStatistics(database, collection, null);
    }

    /**
     * Interface fields are implicitly static and final, so this single encoder is shared by every
     * implementer; here it only renders the debug log text.
     */
    ValueConverter formatter = new ExtJsonEncoder();

    default DocumentField2 fetchStatistics(String database, String collection, Predicate condition) {
        // An auxiliary document on the context takes precedence and is returned without any
        // connection lookup or condition check.
        Document statistics = getContext().getAuxDocument();

        if (statistics != null) {
            return DocumentConverter.toFieldTree(statistics);
        }

        Pair values = getContext().getConnection()
                .fetchStats(database, collection, 3000);

        // No result from the connection means no statistics, and both estimators turn this null
        // into -1.
        if (values == null) {
            return null;
        }

        DocumentField2 statisticsTree = (DocumentField2) values.getFirst();
        if (condition != null && !condition.test(statisticsTree)) {
            return null;
        }

        Logger.debug(String.format("got statistics for %s.%s:\n%s",
                database, collection,
                formatter.convert(statisticsTree).text));

        return statisticsTree;
    }

}
