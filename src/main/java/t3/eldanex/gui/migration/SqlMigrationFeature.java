package t3.eldanex.gui.migration;

import java.util.Map;

import app.utils.AppFeature;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of the migration to SQL tab: the job, the saved job, the task, the open units, the
 * source connection and the selected tab; the tab is rebuilt from it.
 */
public class SqlMigrationFeature extends AppState {

    public SqlMigrationFeature() {
        super();
    }

    /**
     * Restores the state from saved data.
     */
    public SqlMigrationFeature(Map data) {
        super(data);
    }

    @Override
    public int defaultVersion() {
        // Version number of this kind of saved state.
        return 1;
    }

    @Override
    public String getType() {
        return "MigrationToSqlTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_MIGRATION;
    }

    @Override
    public StatefulObject createAction(KeyValues kv) {
        // Each call builds a new tab from this state and the given key values.
        return new MigrationToSqlTab(this, kv);
    }
}
