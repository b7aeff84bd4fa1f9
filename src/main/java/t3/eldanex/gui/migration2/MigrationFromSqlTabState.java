/*
 * Describes the saved state of the SQL migration tab: its type key, default version 1 and the SQL
 * migration feature. createAction returns a new MigrationFromSqlTab built from this state and the
 * given key values.
 */
package t3.eldanex.gui.migration2;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class MigrationFromSqlTabState extends AppState {
    public MigrationFromSqlTabState() {
    }

    public MigrationFromSqlTabState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String  getType() {
        return "MigrationFromSqlTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_MIGRATION;
    }

    public MigrationFromSqlTab createTab(KeyValues kv) {
        return new MigrationFromSqlTab(this, kv);
    }

    @Override
    public StatefulObject createAction(KeyValues kv) {
        return createTab(kv);
    }
}
