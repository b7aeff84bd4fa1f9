package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of the reduce function tab; a version and type name identify it in stored state.
 */
public class ReduceFunctionTabState extends AppState {
    /**
     * The empty constructor makes fresh state; the Map one builds it from stored values.
     */
    public ReduceFunctionTabState() {
    }

    public ReduceFunctionTabState(Map map) {
        super(map);
    }

    private static final int VERSION = 1;
    @Override
    public int defaultVersion() {
        return VERSION;
    }

    /**
     * The type name drops the "State" suffix of the class name.
     */
    @Override
    public String getType() {
        return "ReduceFunctionTab";
    }

    /**
     * Each call builds a new view from this state and the given init values.
     */
    public ReduceFunctionTab createReduceFunctionView(KeyValues init) {
        return new ReduceFunctionTab(this, init);
    }

    /**
     * Same as createReduceFunctionView, so each restore gives a new view.
     */
    @Override
    public StatefulObject createAction(KeyValues init) {
        return createReduceFunctionView(init);
    }
}
