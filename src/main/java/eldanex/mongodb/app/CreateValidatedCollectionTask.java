/*
 * Sends a collMod command that sets the validator, validation level and validation action on the
 * named collection, and turns a result that AppController.isFailedResult flags into an exception.
 */
package eldanex.mongodb.app;

import com.mongodb.client.MongoDatabase;

import org.bson.Document;

import t3.eldanex.gui.collections.ValidationSettings;
import t3.utils.task.AbstractDbTask;
import app.utils.connman.Connection3;

class CreateValidatedCollectionTask extends AbstractDbTask {
	final AppController owner;
	final Connection3 connection;
	final String databaseName;
	final String collectionName;
	final ValidationSettings options;
	
	CreateValidatedCollectionTask(AppController owner, Connection3 connection, String databaseName, String collectionName, ValidationSettings options) {
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.options = options;
	}

	@Override
	public void doExecute() {
		// The database is taken from this connection by name; no collection is created here,
		// collMod acts on the collection that collectionName names.
		MongoDatabase db = connection.getDatabase2(databaseName);
		Document command = new Document();
		command.append("collMod", collectionName);
		command.append("validator", options.validator);
		command.append("validationLevel", options.validationLevel);
		command.append("validationAction", options.validationAction);

		// runCommand returns the reply document; the failure check below decides whether that
		// reply counts as an error.
		Document result = db.runCommand(command);
		if(AppController.isFailedResult(result))
			throw new IllegalArgumentException(result.toJson());
	}
}
