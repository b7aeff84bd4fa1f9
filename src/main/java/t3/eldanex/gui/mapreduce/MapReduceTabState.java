/*
 * Persistent state record of type "MapReduceTab" at version 1, tied to the MAP_REDUCE application
 * feature. createAction, invoked by the state framework, rebuilds a MapReduceTab from this state
 * and the supplied init values.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class MapReduceTabState extends AppState {
    public MapReduceTabState() {
    }

    public MapReduceTabState(Map map) {
        super(map);
    }

    private static final int VERSION = 1;
    @Override
    public int defaultVersion() {
        return VERSION;
    }

    @Override
    public String getType() {
        return "MapReduceTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.MAP_REDUCE;
    }

    public MapReduceTab createMapReduceView(KeyValues init) {
        return new MapReduceTab(this, init);
    }

    @Override
    public StatefulObject createAction(KeyValues init) {
        return createMapReduceView(init);
    }
}
