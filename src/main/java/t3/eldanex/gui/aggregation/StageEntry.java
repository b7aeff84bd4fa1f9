package t3.eldanex.gui.aggregation;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Persisted stage state; each createStage call makes a new view bound to it.
 */
public class StageEntry extends AppState {

    public StageEntry() {
        super();
    }

    public StageEntry(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "StageEntry";
    }

    public StageEntry2 createStage(KeyValues keyValues) {
        return new StageEntry2(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createStage(keyValues);
    }
}
