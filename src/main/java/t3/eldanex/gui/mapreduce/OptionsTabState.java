package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of the options tab, version 1, type "OptionsTab".
 */
public class OptionsTabState extends AppState {
    /**
     * The empty constructor makes fresh state; the Map one builds it from stored values.
     */
    public OptionsTabState() {
    }

    public OptionsTabState(Map map) {
        super(map);
    }

    private static final int VERSION = 1;

    @Override
    public int defaultVersion() {
        return VERSION;
    }

    /**
     * The stored type name drops the "State" suffix of the class name.
     */
    @Override
    public String getType() {
        return "OptionsTab";
    }

    /**
     * Each call builds a new OptionsTab view from this state.
     */
    public OptionsTab createOptionsView(KeyValues init) {
        return new OptionsTab(this, init);
    }

    /**
     * Same as createOptionsView.
     */
    @Override
    public StatefulObject createAction(KeyValues init) {
        return createOptionsView(init);
    }
}
