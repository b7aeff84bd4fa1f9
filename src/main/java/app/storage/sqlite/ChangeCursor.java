/*
 * Reads captured change rows from an open query in chunks and turns each row into a
 * MongoUpdateChange carrying its capture id, parsed time, data and both document id forms. Callers
 * alternate hasNext and readRows, then close.
 */
package app.storage.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import app.capture.CaptureId;
import app.db.query.CheckedResultCursor;
import app.sync.changelog.mongo.MongoColumn;
import app.sync.changelog.mongo.MongoUpdateChange;

class ChangeCursor implements CheckedResultCursor {

    final ResultSet resultSet;
    final PreparedStatement statement;
    final ActionTable store;
    private boolean exhausted;

    ChangeCursor(ActionTable store, ResultSet resultSet, PreparedStatement statement) {
        this.store = store;
        this.resultSet = resultSet;
        this.statement = statement;
    }

    @Override
    public boolean hasNext() throws SQLException {
        // A fresh result set, even an empty one, is not after last, so hasNext stays true until a
        // readRows call runs out of rows, and that call may have returned an empty list.
        return !exhausted && !resultSet.isAfterLast();
    }

    @Override
    public List readRows(int numRows) throws SQLException  {
        ArrayList<MongoUpdateChange> changes = new ArrayList<>();
        // Reads at most numRows rows; zero or a negative count returns an empty list without
        // moving the cursor.
        while (numRows-- > 0) {
            if (!resultSet.next()) {
                exhausted = true;
                break;
            }
            long actionId = resultSet.getLong(MongoColumn.actionId.getName());
            byte[] documentId = resultSet.getBytes(MongoColumn.documentId.getName());
            String sTime = resultSet.getString(MongoColumn.time.getName());
            byte[] data = resultSet.getBytes(MongoColumn.change.getName());
            byte[] documentIdTyped = resultSet.getBytes(MongoColumn.documentIdTyped.getName());
            CaptureId captureId = CaptureId.of(actionId);
            // Expects the ISO text written by LocalDateTime.toString; other text throws
            // DateTimeParseException.
            LocalDateTime time = LocalDateTime.parse(sTime);
            MongoUpdateChange change = new MongoUpdateChange(documentId, documentIdTyped, captureId, time, data);
            changes.add(change);
        }
        return changes;
    }

    @Override
    public void close() throws SQLException {
        // Closing the statement also closes its result set.
        statement.close();
    }
}
