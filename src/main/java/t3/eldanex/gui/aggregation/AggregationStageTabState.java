package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Persisted tab state; the key constants name the layout values stored for it.
 */
public class AggregationStageTabState extends AppState {

    /**
     * These strings are the persisted names of the layout values. Renaming one makes values saved
     * under the old name unreadable.
     */
    private static final String EDITOR_WEIGHT_KEY = "editorWeight";
    private static final String RESULTS_WEIGHT_KEY = "resultsWeight";
    private static final String INPUT_WEIGHT_KEY = "inputWeight";
    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";
    private static final String EXPAND_STATE_KEY = "expandState";
    private static final String RESULTS_EXPAND_STATE_KEY = "resultsSectionExpandState";
    private static final String HORIZONTAL_RESULTS_SPLIT_KEY = "horizontalResultsSplit";

    public AggregationStageTabState() {
        super();
    }

    public AggregationStageTabState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // This is the type key stored with the state, not the class name. Keep it stable so saved
        // tab state still matches.
        return "AggregationStageTab";
    }

    /**
     * Each call builds a new view bound to this state and the given key values.
     */
    public AggregationStageTab createTab(KeyValues keyValues) {
        return new AggregationStageTab(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        // The generic factory hook delegates to createTab, so both paths build the same view.
        return createTab(keyValues);
    }
}
