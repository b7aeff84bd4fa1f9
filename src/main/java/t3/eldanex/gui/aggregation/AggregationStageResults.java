/*
 * Persisted record of type "AggregationStageResults", version 1, built on AppState from an
 * optional map. createAction, the StatefulObject factory hook, delegates to createResults, which
 * builds an AggregationStageView from this record and the given KeyValues.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class AggregationStageResults extends AppState {

    /**
     * These key names match those AggregationStageTab writes for its weights, collapse state and
     * split orientation.
     */
    private static final String INPUT_WEIGHT_KEY = "inputWeight";
    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";
    private static final String EXPAND_STATE_KEY = "expandState";
    private static final String HORIZONTAL_RESULTS_SPLIT_KEY = "horizontalResultsSplit";

    public AggregationStageResults() {
        super();
    }

    public AggregationStageResults(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AggregationStageResults";
    }

    public AggregationStageView createResults(KeyValues keyValues) {
        return new AggregationStageView(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createResults(keyValues);
    }
}
