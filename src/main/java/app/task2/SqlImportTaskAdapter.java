/*
 * Presents a SqlImportTask as a BasicState of type "SqlImportTask", keeping the task in a
 * package-visible field.
 */
package app.task2;

import app.utils.state.BasicState;

class SqlImportTaskAdapter extends BasicState {
    final SqlImportTask importTask;

    SqlImportTaskAdapter(SqlImportTask importTask) {
        this.importTask = importTask;
    }

    @Override
    public String getType() {
        return "SqlImportTask";
    }

}
