/*
 * Persisted state of type "ScopeTab", default version 1, whose createAction builds a new
 * GlobalScopeTab from this state and the given key-values.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class ScopeTab extends AppState {

    public ScopeTab() {
    }

    /**
     * Builds the state from a field map handed to the base class.
     */
    public ScopeTab(Map fields) {
        super(fields);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ScopeTab";
    }


    public GlobalScopeTab newTab(KeyValues keyValues) {
        return new GlobalScopeTab(this, keyValues);
    }


    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return newTab(keyValues);
    }
}
