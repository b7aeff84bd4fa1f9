/*
 * Describes a projection step whose title and help resource are identical to those of the other
 * two projection step types.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

public class ProjectionOnlyStage extends ExplainStage {

    public ProjectionOnlyStage(final NodeHandle projectionStage) {
        super(projectionStage);
    }

    @Override
    public String getTitle() {
        return "Projection";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ProjectionStageStep.md";
    }
}
