package app.task2;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * Saved state of a MigrationFromSqlTask: the task's map and its two connections, restored into a new task.
 */
public class MigrationFromSqlTaskState extends AppState {

    public MigrationFromSqlTaskState() {
    }

    public MigrationFromSqlTaskState(Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "MigrationFromSqlTask";
    }

    @Override
    public StatefulObject createAction(KeyValues keyValues) {
        // The new task reads its data from this state itself, together with the given key values.
        return new MigrationFromSqlTask(this, keyValues);
    }
}
