package t3.store.client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.db.query.CheckedResultCursor;
import app.db.query.FailingResultCursor;
import app.sync.changelog.mongo.MongoUpdateChange;

/**
 * Reads the stored changes of a capture, decrypting each row into a change set. Closing it ends
 * the transaction the store opened for it.
 */
class ChangeRowCursor implements FailingResultCursor {

	private final CollectionStore store;
	private final CheckedResultCursor rows;

	ChangeRowCursor(CollectionStore store, CheckedResultCursor rows) {
		this.store = store;
		this.rows = rows;
	}

	@Override
	public boolean hasNext() throws SQLException {
		return rows.hasNext();
	}

	@Override
	public List readRows(int limit) throws SQLException, CipherException {
		List decoded = new ArrayList();
		for (Object row : rows.readRows(limit)) {
			// Each row is decrypted as it is read. A CipherException ends the call, and the rows
			// decoded so far are not returned.
			decoded.add(store.decodeRecord((MongoUpdateChange) row));
		}
		return decoded;
	}

	@Override
	public void close() throws SQLException {
		// The transaction is committed even if closing the rows throws.
		try {
			rows.close();
		} finally {
			store.session.commitTransaction();
		}
	}
}
