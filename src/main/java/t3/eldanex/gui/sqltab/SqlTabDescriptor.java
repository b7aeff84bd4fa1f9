/*
 * A saved-state descriptor of type "SqlTab", default version 1, tied to the SQL query feature,
 * which can be built empty or from a map. createAction restores a tab through newView, which
 * builds a new SqlTab from this descriptor and the given key-values.
 */
package t3.eldanex.gui.sqltab;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class SqlTabDescriptor extends AppState {
    public SqlTabDescriptor () { }
    public SqlTabDescriptor(Map map) {
        super(map);
    }

    @Override public int defaultVersion() {
        return 1;
    }

    @Override public String getType() {
        return "SqlTab";
    }

    @Override public AppFeature getAppFeature() {
        return AppFeature.SQL_QUERY;
    }

    public SqlTab newView(KeyValues kvs) {
        return new SqlTab(this, kvs);
    }

    @Override public StatefulObject createAction(KeyValues kvs) {
        return newView(kvs);
    }
}
