/*
 * Wraps an aggregation operator node as an explain step. Its title comes from the caller rather
 * than a constant, and its help resource path is fixed.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;

/**
 *  Aggregation operator step; the title is given by the caller
 */
public class AggregationStage extends ExplainStage {

    /**
     * getTitle returns this unchanged; a null title is stored and passed through as is.
     */
    private final String title;

    public AggregationStage(String title, final NodeHandle info) {
        super(info);
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/AggregationOperatorStageStep.md";
    }
}
