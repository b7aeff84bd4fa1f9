/*
 * Persistent state record of type "DataInTab" at version 1. The state framework calls
 * createAction, which builds a QueryOptions view bound to this state and the given init values.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class DataInTab extends AppState {
    public DataInTab() {
    }

    public DataInTab(Map map) {
        super(map);
    }

    private static final int VERSION = 1;
    @Override
    public int defaultVersion() {
        return VERSION;
    }

    @Override
    public String getType() {
        return "DataInTab";
    }

    public QueryOptions createDataInView(KeyValues init) {
        return new QueryOptions(this, init);
    }

    @Override
    public StatefulObject createAction(KeyValues init) {
        return createDataInView(init);
    }
}
