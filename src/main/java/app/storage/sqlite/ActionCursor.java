package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import app.capture.CaptureId;
import app.db.query.ResultCursor;
import app.sync.changelog.sqlite.SqlColumn;
import app.sync.changelog.sqlite.SqlDocumentChange;

/**
 * Reads action rows in chunks. Closing the cursor closes the statement that produced the
 * ResultSet.
 */
class ActionCursor implements ResultCursor<SqlDocumentChange> {

    final ResultSet resultSet;

    final PreparedStatement statement;

    final DocumentStore owner;

    private boolean exhausted;

    ActionCursor(DocumentStore owner, ResultSet resultSet, PreparedStatement statement) {
        this.owner = owner;
        this.resultSet = resultSet;
        this.statement = statement;
    }

    @Override
    public boolean hasNext() throws SQLException {
        // isAfterLast is false both before the first row and for an empty result, so a read that
        // finds no next row also ends the cursor.
        return !exhausted && !resultSet.isAfterLast();
    }

    @Override
    public List<SqlDocumentChange> readRows(int limit) throws SQLException {
        List<SqlDocumentChange> changes = new ArrayList<>();

        while (true) {
            // limit is decremented before next() is called, so at most limit rows are consumed. A
            // limit of 0 or less reads nothing and leaves the cursor where it is.
            if (limit-- > 0 && resultSet.next()) {
                long id = resultSet.getLong(SqlColumn.actionId.getName());
                byte[] doc = resultSet.getBytes(SqlColumn.documentId.getName());
                String time = resultSet.getString(SqlColumn.time.getName());
                byte[] change = resultSet.getBytes(SqlColumn.data.getName());
                CaptureId actionId = CaptureId.of(id);
                var lt = LocalDateTime.parse(time);
                changes.add(new SqlDocumentChange(actionId, doc, lt, change));
            } else {
                // limit is still 0 or more only when next() found no row, which ends the cursor.
                exhausted |= limit >= 0;
                break;
            }
        }

        return changes;
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }
}
