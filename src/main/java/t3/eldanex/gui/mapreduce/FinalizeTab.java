/*
 * Persistent state record of type "FinalizeTab" at version 1. createAction, called by the state
 * framework, builds a DataTab view from this state and the init values passed in.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class FinalizeTab extends AppState {
    public FinalizeTab() {
    }

    public FinalizeTab(Map map) {
        super(map);
    }

    private static final int VERSION = 1;
    @Override
    public int defaultVersion() {
        return VERSION;
    }

    @Override
    public String getType() {
        return "FinalizeTab";
    }

    public DataTab createFinalizeView(KeyValues init) {
        return new DataTab(this, init);
    }

    @Override
    public StatefulObject createAction(KeyValues init) {
        return createFinalizeView(init);
    }
}
