/*
 * Adds no fields of its own; createViews returns an immutable list holding only an EofStage
 * wrapping this node, so callers cannot append steps.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.EofStage;

public class EofNode extends ExecutionStatsStage {

    public EofNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new EofStage(this));
    }
}
