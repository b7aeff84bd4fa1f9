/*
 * Persistent state type for the CurrentOpsTab view, built either empty or from a property map. It
 * reports the type "TaskMonitorTab" and a default version of 2. When the state is asked for its
 * action, it builds a new CurrentOpsTab around itself and the given key values.
 */
package t3.eldanex.gui.currentops;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * State for {@link t3.eldanex.gui.currentops.CurrentOpsTab}
 */
public class TaskMonitorTab extends AppState {

    public TaskMonitorTab() {
        super();
    }

    public TaskMonitorTab(Map props) {
        super(props);
    }

    @Override
    public int defaultVersion() {
        // Returned as the version used when the state does not supply one.
        return 2;
    }

    @Override
    public String getType() {
        return "TaskMonitorTab";
    }

    public CurrentOpsTab createView(KeyValues kvs) {
        return new CurrentOpsTab(this, kvs);
    }

    @Override
    public StatefulObject createAction(KeyValues kvs) {
        return createView(kvs);
    }
}
