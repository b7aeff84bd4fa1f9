package t3.store.client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.db.query.Cursor2;
import app.db.query.ResultCursor;
import app.sync.changelog.sqlite.SqlDocumentChange;

/**
 * Reads the stored documents of a capture, decrypting each row. Closing it ends the transaction
 * the store opened for it.
 */
class DocumentRowCursor implements Cursor2 {

	private final CollectionStore store;
	private final ResultCursor rows;

	DocumentRowCursor(CollectionStore store, ResultCursor rows) {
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
			decoded.add(store.decodeEntry((SqlDocumentChange) row));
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
