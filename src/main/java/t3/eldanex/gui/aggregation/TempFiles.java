/*
 * Saved-state type "AggregationStageEditor" with default version 1. createAction builds an
 * AggregationStageEditor from this state and the given key values. The no-argument form starts
 * empty, and the map form restores from saved state.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class TempFiles extends AppState {

    public TempFiles() {

    }

    public TempFiles(Map savedState) {
        super(savedState);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AggregationStageEditor";
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createEditor(keyValues);
    }

    public AggregationStageEditor createEditor(KeyValues keyValues) {
        return new AggregationStageEditor(this, keyValues);
    }

}
