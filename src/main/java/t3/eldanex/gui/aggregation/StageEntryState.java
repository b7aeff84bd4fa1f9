package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Persisted stage state; each createStage call makes a new view bound to it.
 */
public class StageEntryState extends AppState {

    public StageEntryState() {
        super();
    }

    public StageEntryState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // This is the type key stored with the state. Keep it stable so saved stage state is
        // matched to this class.
        return "StageEntry";
    }

    public StageEntry createStage(KeyValues keyValues) {
        return new StageEntry(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        // Delegates to createStage, so both paths build the same view.
        return createStage(keyValues);
    }
}
