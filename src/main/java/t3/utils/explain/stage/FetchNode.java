/*
 * Models a fetch plan node: the constructor reads docsExamined from the raw document and estimates
 * the bytes those documents take as docsExamined times the collection's average object size.
 * createViews, inherited from FilteredPlanStage, shows a FetchStage, with a filter step placed
 * first when the node has a filter.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;
import t3.utils.explain.ExplainContext;

/**
 * Stage which examines documents of a collection, with an estimate of their size.
 */
public class FetchNode extends FilteredPlanStage implements StatisticsEstimator {
    private final String displayName;
    private final long docsExamined;

    private final long docsSize;

    public FetchNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
        displayName = explainContext.getNamespace();
        // A missing docsExamined defaults to -1, so the size estimate becomes -1 too.
        docsExamined = ((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(), List.of("docsExamined"),
                Number.class, -1)).longValue();

        docsSize = estimateCollectionSize(explainContext.getDatabase(), explainContext.getCollection(), docsExamined);

    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDocsExamined() {
        return docsExamined;
    }

    public long getEstimatedSize() {
        return docsSize;
    }

    @Override
    protected List createChildStages() {
        return Lists.newArrayList(new t3.utils.explain.steps.FetchStage(this));
    }
}
