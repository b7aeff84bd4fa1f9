/*
 * Persisted state of type "MapFunctionTab", default version 1, whose createAction builds a new
 * MapOptions tab from this state and the given key-values.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class MapFunctionTab extends AppState {

    public MapFunctionTab() {
    }

    /**
     * Builds the state from a field map handed to the base class.
     */
    public MapFunctionTab(Map fields) {
        super(fields);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "MapFunctionTab";
    }

    /**
     * A new MapOptions is created on every call, and nothing is cached here.
     */
    public MapOptions newTab(KeyValues keyValues) {
        return new MapOptions(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return newTab(keyValues);
    }

}
