/*
 * Background task that builds a mapReduce command, runs it on the given database and reports
 * progress and results to the listener. If the command has a limit and the collection is sharded,
 * the user must agree to drop the limit; otherwise the listener is closed and nothing runs. Before
 * the run, it sends start time and the sharded, nonAtomic and out-action settings to the listener.
 * After a successful run it sends counts, duration, output location and inline result documents. A
 * not-ok result raises IllegalStateException after the listener has been told the job stopped.
 */
package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.mongo.MongoResult;
import t3.utils.uuid.DocumentConverter;
import t3.utils.task.AbstractDbTask;

class MapReduceJob extends AbstractDbTask {

	final String collection;
	final String mapFunction;
	final String reduceFunction;
	final Map options;
	final Connection3 connection;
	final String database;
	final MapReduceListener listener;
	final ScriptRunnerImpl service;

	MapReduceJob(ScriptRunnerImpl service, String collection, 
			String mapFunction, String reduceFunction, 
			Map queryInSearchField, Connection3 c, 
			String database, MapReduceListener listener) {
		this.service = service;
		this.collection = collection;
		this.mapFunction = mapFunction;
		this.reduceFunction = reduceFunction;
		this.options = queryInSearchField;
		this.connection = c;
		this.database = database;
		this.listener = listener;
	}

	@Override
	public void doExecute() {
		// buildCommand throws IllegalArgumentException for invalid options before any server call.
		Document cmd = ScriptRunnerImpl.buildCommand(collection, mapFunction, reduceFunction, options);		
		// The collStats check runs only when a limit is present.
		if (cmd.containsKey("limit") && service.isSharded(connection, database, collection)) {
			boolean yes = listener.askPermission("Limit not supported when MapReducing sharded collections.\n\n" 
					+ "Run for ALL documents (that satisfy query)?");
			if (!yes) {
				listener.closeAsync();
				return;
			} else {
				cmd.remove("limit");
			}
		}				
		// Absent flags leave the listener's current values unchanged.
		Boolean o1 = (Boolean) options.get("sharded");
		if (o1 != null) {
			listener.setSharded(o1);
		}
		Boolean o2 = (Boolean) options.get("nonAtomic");
		if (o2 != null) {
			listener.setNonAtomic(o2);
		}
		listener.setOutAction((MapReduceOutAction) options.get("outAction"));
		listener.setStartTime(new Date());
		
		final Document result = connection
				.getDatabase2(database)
				.runCommand(cmd);
		
		// End time and running state are set before the ok check, so they are also reported when
		// the server returns a failed result.
		listener.setEndTime(new Date());
		listener.setRunning(false);
		
		if (!MongoResult.isOk(result)) {
			throw new IllegalStateException("Failed to run MapReduce job."
					+ "\nError details: " + MongoUtils.toShellJson(result));
		}
		
		listener.setHasResults(true);
		Logger.debug(result);
		// Each section is reported only when the server response contains it, so absent keys
		// simply skip that listener call.
		if (result.containsKey("counts")) {
			Document counts = result.get("counts", Document.class);
			listener.setInputCount(((Number) counts.get("input")).longValue());
			listener.setOutputCount(((Number) counts.get("output")).longValue());
			listener.setEmitCount(((Number) counts.get("emit")).longValue());
		}
		if (result.containsKey("timeMillis")) {
			listener.setDurationMillis(((Number) result.get("timeMillis")).longValue());
		}
		if (result.containsKey("result")) {
			Document resDoc = result.get("result", Document.class);
			listener.setResultCollection(resDoc.get("collection").toString());
			listener.setResultDatabase(resDoc.get("db").toString());
		}
		if (result.containsKey("results")) {
			// Inline output: each result document becomes a field tree named after its _id, with
			// _id as its id field.
			List<Document> results = result.getList("results", Document.class);
			List<DocumentField2> fields = new ArrayList<DocumentField2>(results.size());
			for (Document doc : results) {
				DocumentField2 f = DocumentConverter.toFieldTree(doc);
				f.setName(doc.get("_id").toString());
				f.setIdFieldName("_id");
				fields.add(f);
			}
			listener.setResults(fields);
		}
	}
	
}
