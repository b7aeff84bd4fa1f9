/*
 * Looks up an index definition on the server through MongoUtils.findIndex and writes it into slot
 * 0 of an array the caller supplied.
 */
package eldanex.mongodb.app;

import app.utils.MongoUtils;
import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;

class IndexFormTask extends AbstractDbTask {
	final AppController owner;
	/**
	 * Out-parameter: the caller passes an array with at least one slot and reads slot 0 after the
	 * task has run; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	final app.eldanex.gui.index.model.IndexDefinition[] results;
	
	final Connection3 connection;
	final String databaseName;
	final String collectionName;
	final String query;
	
	IndexFormTask(
		AppController owner, 
		app.eldanex.gui.index.model.IndexDefinition[] results, 
		Connection3 connection, 
		String databaseName, 
		String collectionName, 
		String query
	) {
		this.owner = owner;
		this.results = results;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.query = query;
	}

	@Override
	public void doExecute() {
		// The query string is passed unchanged, together with the connection's client and the
		// names.
		results[0] = MongoUtils.findIndex(connection.getClient(), databaseName, collectionName, query);
	}
}
