/*
 * Saved state of a SQL import tab, with type SqlImportTab, default version 1 and the SQL import
 * feature. Restoring goes through createAction, which builds a new tab from this state and the
 * given constructor arguments.
 */
package t3.utils.export.sqlimport;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class SqlImportTabState extends AppState {

    public SqlImportTabState() {
    }

    public SqlImportTabState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "SqlImportTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_IMPORT;
    }

    public SqlImportTab createSession(KeyValues keyValues) {
        return new SqlImportTab(this, keyValues);
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        return createSession(keyValues);
    }
}
