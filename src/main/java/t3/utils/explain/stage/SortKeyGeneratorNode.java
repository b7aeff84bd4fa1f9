/*
 * Adds no fields of its own; createViews returns an immutable one-element list holding a
 * SortKeyGeneratorStage built from this node, so no step can be appended.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.SortKeyGeneratorStage;

public class SortKeyGeneratorNode extends ExecutionStatsStage {

    public SortKeyGeneratorNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new SortKeyGeneratorStage(this));
    }
}
