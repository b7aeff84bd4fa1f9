/*
 * Adds no fields of its own; createViews returns an immutable one-element list holding a
 * ProjectionStage built from this node, so no further step can be appended.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.ProjectionStage;

public class ProjectionDefaultNode extends ExecutionStatsStage {

    public ProjectionDefaultNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new ProjectionStage(this));
    }
}
