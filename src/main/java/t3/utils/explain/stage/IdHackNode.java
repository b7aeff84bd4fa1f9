/*
 * Models a plan node that reads by the _id_ index: the constructor takes docsExamined from the raw
 * document and estimates the _id_ index bytes read as that count times the index's average size
 * per document. No filter step is added, so createViews returns only an IdHackStage.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import app.utils.MongoUtils;
import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.IdHackStage;

/**
 * Stage which reads documents by the "_id_" index, with an estimate of the index size read.
 */
public class IdHackNode extends ExecutionStatsStage implements StatisticsEstimator {
    private final String displayName;
    private final long docsExamined;
    private final long idIndexSize;

    public IdHackNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
        displayName = explainContext.getNamespace();
        // A missing count defaults to -1, which estimateIndexSize passes back unchanged as the
        // size.
        docsExamined = ((Number) MongoUtils.getEmbeddedOrDefault(getRawDocument(),
                List.of("docsExamined"), Number.class, -1)).longValue();
        idIndexSize = estimateIndexSize(explainContext.getDatabase(), explainContext.getCollection(), "_id_", docsExamined);
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDocsExamined() {
        return docsExamined;
    }

    public long getIdIndexSize() {
        return idIndexSize;
    }

    @Override
    public List createViews() {
        return List.of(
                new IdHackStage(this));
    }
}
