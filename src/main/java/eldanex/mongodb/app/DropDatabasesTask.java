/*
 * Drops each listed database on its server and then deletes the SQLite database of the same name,
 * recording each database handled in droppedDatabases. A database without a connection throws and
 * stops the loop, leaving earlier ones dropped and recorded.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.db.sqlite.SqliteConnectionManager;
import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;
import t3.utils.treeview.DatabaseNode;

class DropDatabasesTask extends AbstractDbTask {
    final AppController owner;
    final List databases;
    final List droppedDatabases;

    DropDatabasesTask(final AppController appController, final List databases, final List droppedDatabases) {
        owner = appController;
        this.databases = databases;
        this.droppedDatabases = droppedDatabases;
    }

    @Override
    public void doExecute() {
        for (final DatabaseNode database : (List<DatabaseNode>) databases) {
            final Connection3 connection = database.getConnection();
            if (connection == null) {
                throw new IllegalStateException("No connection available for database '" + database.getName() + "'");
            }
            connection.getDatabase(database.getName()).drop();
            SqliteConnectionManager.deleteDatabase(database.getName());
            // Added last, so a database appears here only after both deletions returned.
            droppedDatabases.add(database);
        }
    }
}
