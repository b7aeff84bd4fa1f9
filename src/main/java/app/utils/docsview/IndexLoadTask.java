/*
 * Background database task that finds one index of a collection by name, adds the index size to
 * its description and shows the index in the documents view. The matching index document becomes a
 * titled field tree, goes through the editor's size formatter and is placed in a cursor result.
 * That result is handed to the UI thread, which ends the running operation before showing it.
 */
package app.utils.docsview;

import com.mongodb.client.ListIndexesIterable;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.task.AbstractDbTask;
import t3.utils.mapping.aggregate.FindQuery;

class IndexLoadTask extends AbstractDbTask {
	final Connection3 session;
	final String database;
	final String collectionName;
	final String indexName;
	final DocsViewListener view;
	final MongoDocumentEditor factory;
	
	IndexLoadTask(MongoDocumentEditor factory, Connection3 session, String database, String collectionName, String indexName, DocsViewListener view) {
		super();
		this.factory = factory;
		this.session = session;
		this.database = database;
		this.collectionName = collectionName;
		this.indexName = indexName;
		this.view = view;
	}
	
	@Override
	public void doExecute() {
		ListIndexesIterable<Document> indexes = factory.getCollection3(session, database, collectionName).listIndexes();
		// These stay empty unless an index matches, so for an unknown index name the query gets
		// empty names and the result holds no documents.
		String dbName = "";
		String collName = "";
		List<DocumentField2> items = new ArrayList<>();
		for (Document indexInfo : indexes) {
			if (indexInfo.containsKey("name") && indexName.equals(indexInfo.getString("name"))) {
				dbName = database;
				collName = collectionName;
				Document sizes = session.getFetcher().indexSizeStats(session.getDatabase(database), collectionName, indexName);
				// The size is appended only when the stats call returned a non-empty document.
				if (!sizes.isEmpty()) {
					indexInfo.append("indexSize", sizes.get("indexSize"));
				}
				DocumentField2 fieldTree = DocumentConverter.toFieldTree(indexInfo);
				fieldTree.setTitle("(1) {index properties}");
				items.add(factory.formatIndexSizes(fieldTree));
			}
		}
		
		FindQuery query = FindQuery.createWithConnection(session, dbName, collName);
		final CursorResult result = new CursorResult(query);
		items.forEach(result::addDocument);
		DocsViewListener uiView = view;
		view.asyncExecOnUiThread(() -> {
			uiView.finishOperation();
			uiView.showResult(result, false);
		});
	}
}
