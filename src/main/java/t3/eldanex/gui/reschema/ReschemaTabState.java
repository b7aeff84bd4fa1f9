/*
 * Saved application state for a reschema tab. It reports the type name ReschemaTabState and
 * default version 2, belongs to the RESCHEMA feature, and rebuilds its tab by creating a
 * ReschemaPane from itself and the given key-values.
 */
package t3.eldanex.gui.reschema;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ReschemaTabState extends AppState {

    public ReschemaTabState() {
        super();
    }

    public ReschemaTabState(Map data) {
        super(data);
    }

    @Override
    public int defaultVersion() {
        return 2;
    }

    @Override
    public String getType() {
        return "ReschemaTabState";
    }

    public ReschemaPane createPane(KeyValues kv) {
        return new ReschemaPane(this, kv);
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.RESCHEMA;
    }

    @Override
    public StatefulObject createAction(KeyValues kv) {
        return createPane(kv);
    }
}
