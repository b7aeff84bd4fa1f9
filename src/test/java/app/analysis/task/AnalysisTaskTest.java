/*
 * Runs AnalysisTask against a live database started by RuntimeFixture and checks what reaches its
 * TaskListener. One test checks the field and per-type ratios of a full scan, the other a query
 * the server refuses, reported through onError. Each test starts the task on a plain thread and
 * polls until a listener callback has stored something.
 */
package app.analysis.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.chart.data.AnalysisResult;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.document2.DocumentSelection;
import app.document2.SchemaSource;
import app.utils.document.FieldType;
import t3.eldanex.gui.aggregation.RuntimeFixture;

/**
 * The schema analysis as the schema tab's run starts it (AnalysisManager hands the tab's source,
 * query, sort and sample settings to an AnalysisTask on its own thread): a collection is scanned
 * and the result names its fields, their types and the share of documents holding them.
 */
class AnalysisTaskTest {

	/**
	 * The fixture is started once for the class and stopped after its last test.
	 */
	@BeforeAll
	static void start() throws Exception {
		RuntimeFixture.start();
	}

	@AfterAll
	static void stop() {
		RuntimeFixture.stop();
	}

	@Test
	void scanGivesFieldsTypesAndShares() throws Exception {
		// Four documents: name is in all four and n in three (1, "two", 3), so name's parent ratio
		// is 4/4 = 1.0 and n's is 3/4 = 0.75. Of n's three values two are ints and one is a
		// string, giving 2/3 and 1/3.
		RuntimeFixture.connection.getDatabase2("shop").getCollection("schema_probe").insertMany(Arrays.asList(
				new Document("name", "x").append("n", 1), new Document("name", "y").append("n", "two"),
				new Document("name", "z"), new Document("name", "w").append("n", 3)));
		SchemaSource source = SchemaSource.ofCollection(RuntimeFixture.connection, true, "shop", "schema_probe");
		AtomicReference<AnalysisResult> done = new AtomicReference<>();
		AtomicReference<String> failed = new AtomicReference<>();
		// onMessage and onError both fill failed, so any report other than completion ends the
		// wait and then fails assertNull.
		AnalysisTask task = new AnalysisTask(source, "{}", "{}", DocumentSelection.ALL_DOCS, 1000, false, new TaskListener() {
			public void onMessage(AnalysisResult ctx, String message) { failed.set(message); }
			public void onError(AnalysisResult ctx, String message, Throwable cause) { failed.set(message + " " + cause); }
			public void onComplete(AnalysisResult ctx) { done.set(ctx); }
		});
		new Thread(task, "analysisTask").start();
		RuntimeFixture.waitFor(() -> done.get() != null || failed.get() != null);
		assertNull(failed.get());

		Map<String, ExampleValue> fields = new HashMap<>();
		// The root's object stats list the top-level fields; keying them by name keeps the checks
		// independent of their order.
		for (ExampleValue value : done.get().root.getObjectStats().getChildValues()) {
			fields.put(value.getName(), value);
		}
		assertNotNull(fields.get("_id"));
		assertEquals(1.0, fields.get("name").getParentRatio(), 1e-9);
		assertEquals(0.75, fields.get("n").getParentRatio(), 1e-9);
		Map<FieldType, Double> types = new HashMap<>();
		for (FieldNode node : fields.get("n").getChildren()) {
			types.put(node.getType(), node.getRatio());
		}
		assertEquals(2 / 3d, types.get(FieldType.NUMBER_INT), 1e-9);
		assertEquals(1 / 3d, types.get(FieldType.STRING), 1e-9);
		// getProcessedCount must equal the four inserted documents.
		assertEquals(4, task.getProcessedCount());
	}

	@Test
	void databaseErrorIsReportedAfterTheRunIsDone() throws Exception {
		// One document is inserted so the collection exists; the failure must come from the query.
		RuntimeFixture.connection.getDatabase2("shop").getCollection("schema_error").insertOne(new Document("n", 1));
		SchemaSource source = SchemaSource.ofCollection(RuntimeFixture.connection, true, "shop", "schema_error");
		AtomicReference<String> failed = new AtomicReference<>();
		// The task is held in an AtomicReference so the listener, built inside the constructor
		// call, can reach it later and ask isFinished.
		AtomicReference<AnalysisTask> task = new AtomicReference<>();
		// a query with an unknown operator: the server refuses it
		task.set(new AnalysisTask(source, "{\"n\": {\"$foo\": 1}}", "{}", DocumentSelection.ALL_DOCS, 1000, false, new TaskListener() {
			public void onMessage(AnalysisResult ctx, String message) { failed.set("message " + message); }
			public void onError(AnalysisResult ctx, String message, Throwable cause) { failed.set(message + " finished=" + task.get().isFinished()); }
			// A run that wrongly succeeds also sets failed, which ends the wait and fails the
			// equality check.
			public void onComplete(AnalysisResult ctx) { failed.set("complete"); }
		}));
		new Thread(task.get(), "analysisTask").start();
		// Only the text from " : " on is compared, so any prefix onError gives the message is
		// ignored.
		RuntimeFixture.waitFor(() -> failed.get() != null);
		// the worker is done with the result before onError hands it to the GUI thread
		assertEquals(" : Database error! finished=true", failed.get().substring(failed.get().indexOf(" : ")));
	}
}
