/*
 * Saved-state type "AggregationComposite" with default version 3, tied to the aggregation editor
 * feature. createAction builds an AggregationComposite from this state and the given key values.
 * The no-argument form starts empty, and the map form restores from saved state.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class NodeState extends AppState {

    public NodeState() {

    }

    public NodeState(Map savedState) {
        super(savedState);
    }

    @Override
    public int defaultVersion() {
        return 3;
    }

    @Override
    public String getType() {
        return "AggregationComposite";
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createComposite(keyValues);
    }

    public AggregationComposite createComposite(KeyValues keyValues) {
        return new AggregationComposite(this, keyValues);
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.AGGREGATION_EDITOR;
    }
}
