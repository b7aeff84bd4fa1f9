/*
 * Adds no fields of its own; createViews returns an immutable one-element list holding a
 * TextMatchStage built from this node.
 */
package t3.utils.explain.stage;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionStatsStage;
import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.TextMatchStage;

public class TextMatchNode extends ExecutionStatsStage {

    public TextMatchNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
    }

    @Override
    public List createViews() {
        return List.of(new TextMatchStage(this));
    }
}
